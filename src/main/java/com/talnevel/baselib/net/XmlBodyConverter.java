/*
 * Turns an encrypted response body into an instance of targetType. It decrypts the body, strips
 * class="array" attributes, reads the XML with Simple, and throws ServerException when an
 * EposProtocol reply carries a response code other than "00".
 */
package com.talnevel.baselib.net;

import android.content.Context;

import com.talnevel.baselib.net.exception.ServerException;
import com.talnevel.baselib.protocol.EposProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;

import retrofit2.Converter;

import com.h.a.Logger;
import com.talnevel.baselib.util.crypto.AesCipher;
import com.talnevel.baselib.util.crypto.CryptoUtils;
import com.talnevel.baselib.util.crypto.HexUtils;
import com.talnevel.baselib.util.crypto.KeyCipher;

/**
 * 自定义body converter
 */
class XmlBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Class<T> targetType;
    private final Serializer serializer;
    private final boolean strict;
    private final Context context;

    XmlBodyConverter(Class<T> type, Serializer serializer, boolean strict, Context context) {
        this.targetType = type;
        this.serializer = serializer;
        this.strict = strict;
        this.context = context;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        String content = body.string();
        String result = "";
        // Body layout: the first 512 hex characters hold the AES key, encrypted for the bundled
        // certificate, and the rest is the AES ciphertext in hex. A body of exactly 512 characters
        // gives an empty ciphertext instead of throwing.
        try {
            // 解密密钥
            byte[] keyMD5 = KeyCipher.decrypt(HexUtils.hexToBytes(content.substring(0, 512)), CryptoUtils.openCertificate(context));
            // 解密body
            byte[] bytes = AesCipher.decrypt(HexUtils.hexToBytes(content.substring(512)), keyMD5);
            result = new String(bytes);
        } catch (StringIndexOutOfBoundsException e) {
            // Bodies shorter than 512 characters make substring throw and are then decrypted whole
            // with the MD5 hex of encryptKeyName; such an exception raised inside the decrypt
            // helpers ends up here too. Being a RuntimeException subclass, it has to be caught
            // before the broader clause below.
            e.printStackTrace();
            result = AesCipher.decryptString(content, CryptoUtils.md5Hex(NetConstants.encryptKeyName));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            body.close();
        }

        Logger.log("UenXmlResponseBodyConverter", result);

        // Every occurrence of this attribute text is removed before parsing, wherever it appears
        // in the reply.
        if(result.contains("class=\"array\"")) {
            result = result.replaceAll("class=\"array\"", "");
            Logger.info("result contain array,replace space");
        }

        T obj = null;
        try {
            // The factory passes strict as false, so the reader tolerates XML elements that the
            // target class does not map.
            obj = serializer.read(targetType, new ByteArrayInputStream(result.getBytes("utf-8")), strict);
            if(obj == null) {
                Logger.error("Could not deserialize body as " + targetType);
                throw new IllegalStateException("Could not deserialize body as " + targetType);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // 服务端错误, as the String replies report it
        if (obj instanceof EposProtocol && ((EposProtocol) obj).getRspCod() != null && !"00".equals(((EposProtocol) obj).getRspCod())) {
            // Reached only for EposProtocol replies with a non-null code other than "00", such as
            // "05"; a missing RSPCOD leaves the code null, and the object is returned.
            throw new ServerException(((EposProtocol) obj).getRspCod(), ((EposProtocol) obj).getMsg());
        }
        return obj;
    }
}
