/*
 * Connects the XML handling to Retrofit: String request bodies are sent as application/xml in
 * UTF-8, String responses are decrypted and checked for RSPCOD, and methods marked @XmlResponse
 * get an XmlBodyConverter. Any other type yields null, and because RxHttpManager registers only
 * this factory, Retrofit then has no converter for it and fails when it builds that service
 * method.
 */
package com.talnevel.baselib.net;

import android.content.Context;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.TreeStrategy;

import com.h.a.Logger;
import com.talnevel.baselib.net.exception.ServerException;
import com.talnevel.baselib.util.crypto.AesCipher;
import com.talnevel.baselib.util.crypto.CryptoUtils;
import com.talnevel.baselib.util.crypto.HexUtils;
import com.talnevel.baselib.util.crypto.KeyCipher;
import com.talnevel.baselib.util.xml.XmlParser;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class XmlConverterFactory extends Converter.Factory {

    private final static MediaType MEDIA_TYPE
            = MediaType.parse("application/xml;charset=utf-8");

    private Context context;

    public XmlConverterFactory(Context context) {
        this.context = context;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only String parameters are handled; returning null lets Retrofit ask the next factory.
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) {
                    return toRequestBody(value);
                }

                public RequestBody toRequestBody(String value) {
                    return RequestBody.create(MEDIA_TYPE, value);
                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

        // Defers to Converter.Factory, which returns null, so Retrofit falls back to its built-in
        // toString conversion.
        return super.stringConverter(type, annotations, retrofit);
    }


    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations
            , Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    return parseBody(body);
                }

                public String parseBody(ResponseBody body) throws IOException {
                    String content = body.string();
                    String result = "";
                    // Same layout as in XmlBodyConverter: 512 hex characters of encrypted key,
                    // then the ciphertext; shorter bodies fall back to the MD5 hex of
                    // encryptKeyName.
                    try {
                        // 解密密钥
                        byte[] keyMD5 = KeyCipher.decrypt(HexUtils.hexToBytes(content.substring(0, 512)), CryptoUtils.openCertificate(context));
                        // 解密body
                        byte[] bytes = AesCipher.decrypt(HexUtils.hexToBytes(content.substring(512)), keyMD5);
                        result = new String(bytes);
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        result = AesCipher.decryptString(content, CryptoUtils.md5Hex(NetConstants.encryptKeyName));
                    } catch (Exception e) {
                        // Unlike XmlBodyConverter, every other failure, runtime ones included, is
                        // wrapped in an IOException.
                        e.printStackTrace();
                        throw new IOException(e);
                    }

                    Logger.xml(result);
                    Map<String,String> m = XmlParser.parseToMap(result);

                    // Only a parsed map that has RSPCOD is checked: "00" returns the text, and any
                    // other code throws ServerException with RSPMSG. Without RSPCOD the text is
                    // returned as it is.
                    if(m != null && m.containsKey("RSPCOD")) {
                        String rspcode = m.get("RSPCOD");

                        // 服务端错误
                        if(!"00".equals(rspcode)) {
                            String msg = m.get("RSPMSG");
                            throw new ServerException(rspcode,msg);
                        }
                        return result;
                    }
                    return result;
                }
            };
        }
        for (Annotation annotation : annotations) {
            if (annotation instanceof XmlResponse) {
                // The raw cast needs the method's return type to be a plain class, since a
                // parameterized type fails the cast. TreeStrategy reads class names from "clazz"
                // and array lengths from "len" attributes.
                return new XmlBodyConverter((Class) type, new Persister(new TreeStrategy("clazz", "len")), false, context);
            }
        }
        return null;
    }
}
