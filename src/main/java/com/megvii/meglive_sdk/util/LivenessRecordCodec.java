/*
 * Packs liveness result files into one AES-encrypted record and unpacks such a record back into
 * files. Before encryption the layout is a 4-byte big-endian length, then a JSON header of that
 * many bytes listing each file's length, fileType and actionType, then the file contents back to
 * back in header order. Both directions get their cipher from createCipher using the key string,
 * so a record opens only with the key it was packed with. Unpacking first decrypts into a
 * temporary file next to the record and writes the extracted files into that same directory.
 */
package com.megvii.meglive_sdk.util;

import com.megvii.meglive_sdk.result.LivenessFile;
import com.megvii.meglive_sdk.result.LivenessFileResult;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测结果打包或解包成一个加密文件
 * 格式：[json字符串长度][json字符串][文件数据]
 */
public class LivenessRecordCodec {
    private static final String logTag = LivenessRecordCodec.class.getSimpleName() + " --> ";
    private static final Charset charset = Charset.forName("UTF-8");

    /**
     * @param livenessType 活体类型
     * @param livenessFiles 结果文件数组
     * @param rootFilePath 保存活体记录的根目录
     * @param recordFile 活体记录的文件名
     * @param keyString 密钥
     * @return 活体记录文件，失败返回null
     */
    public static File packRecords(final String livenessType, final List<LivenessFile> livenessFiles,
                                  final String rootFilePath, final String recordFile, final String keyString) {

        try {
            // 首先将结果文件按顺序写入一个json字符串
            final List<File> fileArray = new ArrayList<File>();
            final JSONObject jsonRecord = new JSONObject();
            jsonRecord.put("livenessType", livenessType);
            final JSONArray jsonArray = new JSONArray();
            // Files that do not exist are left out of both the header and the data, so header
            // entries and data blocks stay matched one to one.
            for (final LivenessFile livenessFile : livenessFiles) {
                final File resultFile = new File(livenessFile.getPath());
                if (resultFile.exists()) {
                    fileArray.add(resultFile);
                    JSONObject item = new JSONObject();
                    // unpackRecords uses this recorded length to split the data stream, so it must
                    // equal the number of bytes copied for this file below.
                    item.put("length", resultFile.length());
                    item.put("fileType", livenessFile.getFileType());
                    item.put("actionType", livenessFile.getActionType());
                    jsonArray.put(item);
                }
            }
            jsonRecord.put("file",jsonArray);
            final String jsonString = jsonRecord.toString();

            Logger.log("RecordFinish", "jsonRecord=" + jsonString);

            final File rootFile = new File(rootFilePath);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }

            // 活体记录输出文件
            final File recordFilePath = new File(rootFile, recordFile);
            // Any existing record with the same name is deleted before the new one is written.
            if (recordFilePath.exists()) {
                recordFilePath.delete();
            }

            final Cipher cipher = createCipher(keyString, Cipher.ENCRYPT_MODE);
            final CipherOutputStream cos = new CipherOutputStream(new FileOutputStream(recordFilePath), cipher);

            // 写入json字符串
            final byte[] jsonBuffer = jsonString.getBytes();
            Logger.logWarning("RecordFinish", "de jsonLength :" + jsonBuffer.length);
            Logger.logWarning("RecordFinish", "de jsonString :" + jsonString);
            final int jsonLength = jsonBuffer.length;
            // Writes the length big-endian, most significant byte first: a 300-byte header is
            // written as 0x00 0x00 0x01 0x2C.
            final byte[] lengthArray = new byte[4];
            lengthArray[0] = (byte)(jsonLength >>> 24);
            lengthArray[1] = (byte)(jsonLength >>> 16);
            lengthArray[2] = (byte)(jsonLength >>> 8);
            lengthArray[3] = (byte)(jsonLength >>> 0);
            cos.write(lengthArray);
            cos.write(jsonBuffer);

            // 写入其它文件数据
            final byte[] fileBuffer = new byte[100 * 1024];
            for (final File resultFile : fileArray) {
                final FileInputStream fis = new FileInputStream(resultFile);
                int length;
                while ((length = fis.read(fileBuffer)) > 0) {
                    cos.write(fileBuffer, 0, length);
                }
                closeQuietly(fis);
            }

            // Closing the cipher stream writes the final padded block; without the close the last
            // bytes of the record would be missing.
            cos.flush();
            cos.close();

            return recordFilePath;
        } catch (final Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * @param keyString 密钥
     * @return 解包结果，失败时由结果码标明原因
     */
    public static LivenessFileResult unpackRecords(File recordFilePath, final String keyString) {
        // The result code is 1000 on success, 3000 when the header has no file array or is not
        // valid JSON, and 2000 on an I/O error or any other failure.
        LivenessFileResult result = new LivenessFileResult();
        try {
            final Cipher cipher = createCipher(keyString, Cipher.DECRYPT_MODE);

            final FileInputStream fis = new FileInputStream(recordFilePath);
            String parent = recordFilePath.getParent();
            // Decrypts the whole record into a file named temp in the record's directory,
            // replacing any existing one. That file is deleted again after a successful unpack.
            final File orgZip = new File(parent, "temp");
            if (orgZip.exists()) {
                orgZip.delete();
            }

            final CipherOutputStream cos = new CipherOutputStream(new FileOutputStream(orgZip), cipher);
            final byte[] aesBuffer = new byte[100 * 1024];
            int length;
            while ((length = fis.read(aesBuffer)) >= 0) {
                cos.write(aesBuffer, 0, length);
            }
            cos.flush();
            cos.close();
            closeQuietly(fis);

            final FileInputStream zipInput = new FileInputStream(orgZip);

            //读出json字符串
            final byte[] intBuffer = new byte[4];
            zipInput.read(intBuffer);
            // Rebuilds the big-endian length. Masking each byte with 0xff stops sign extension, so
            // the bytes 0x00 0x00 0x01 0x2C give 300.
            final int jsonLength = (intBuffer[0] & 0xff) << 24 |
                    (intBuffer[1] & 0xff) << 16 |
                    (intBuffer[2] & 0xff) << 8 |
                    (intBuffer[3] & 0xff) << 0;
            final byte[] jsonBuffer = new byte[jsonLength];
            zipInput.read(jsonBuffer);

            String jsonString = new String(jsonBuffer);

            final JSONObject jsonObject = new JSONObject(jsonString);
            result.setLivenessType(String.valueOf(jsonObject.optString("livenessType")));
            final JSONArray jsonArray = jsonObject.optJSONArray("file");
            if (jsonArray != null){
                LivenessFile[] livenessFiles = new LivenessFile[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject item = jsonArray.getJSONObject(i);
                    String fileType = item.optString("fileType", "");
                    String actionType = item.optString("actionType", "");
                    int remaining = item.optInt("length");
                    // Image entries are named image<n>.jpg, where n counts from 1 by position in
                    // the header; every entry of any other type is written to video.mp4.
                    String fileName = "image".equals(fileType) ? "image" + (i + 1) + ".jpg" : "video.mp4";
                    byte[] buffer;
                    // Reads at most 100 KB at a time and shrinks the buffer to the bytes still
                    // owed, so no read runs into the next file's data. For a length of 250000 the
                    // reads ask for 102400, then 102400, then 45200 bytes.
                    if ( 100 * 1024 < remaining){
                        buffer = new byte[100 * 1024];
                    }else {
                        buffer = new byte[remaining];
                    }
                    File imageFile = new File(parent, fileName);
                    if (imageFile.exists()) {
                        boolean delete = imageFile.delete();
                        Logger.logWarning("recordFinish", "file delete " + imageFile.getPath() + ":" + delete);
                    }
                    final OutputStream fos = new FileOutputStream(imageFile);
                    // Stops when this entry's bytes are used up or the stream ends. A zero-length
                    // entry gets a zero-length buffer, reads 0 bytes and breaks at once.
                    while ((length = zipInput.read(buffer)) >= 0) {
                        fos.write(buffer, 0, length);
                        remaining = remaining - length;
                        if (remaining == 0){
                            break;
                        }
                        if (remaining < (100 * 1024)){
                            buffer = new byte[remaining];
                        }
                    }
                    fos.flush();
                    fos.close();
                    livenessFiles[i] = new LivenessFile(imageFile.getAbsolutePath(), fileType, actionType);
                }
                result.setLivenessFiles(livenessFiles);
                result.setResultCode(1000);
            }else {
                result.setResultCode(3000);
            }
            closeQuietly(zipInput);
            if (orgZip.exists()) {
                orgZip.delete();
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            result.setResultCode(2000);
        } catch (JSONException e) {
            e.printStackTrace();
            result.setResultCode(3000);
        } catch (Exception e) {
            result.setResultCode(2000);
        }
        return result;
    }

    /**
     * Pads a key shorter than 32 characters on the right with '0' characters; longer keys are used
     * unchanged. Its UTF-8 bytes become the AES key for AES/ECB/PKCS7Padding. Returns null when
     * building or initialising the cipher throws.
     */
    private static Cipher createCipher(final String keyString, final int opmode) {
        try {
            String newKey = keyString;
            final int currentLength = keyString.length();
            if (currentLength < 32){
                StringBuilder builder = new StringBuilder();
                builder.append(newKey);
                int fillSize = 32 - currentLength;
                for (int i = 0; i < fillSize; i++ ){
                    builder.append("0");
                }
                newKey = builder.toString();
            }

            final Key key = new SecretKeySpec(newKey.getBytes(charset), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(opmode, key);
            return cipher;
        } catch (final Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * Logs and swallows any error from close, so cleanup never stops the caller.
     */
    private static void closeQuietly(final Closeable c) {
        try {
            c.close();
        } catch (final Exception e) {
            logError(e);
        }
    }

    private static void logError(Exception e) {
        e.printStackTrace();
        new StringBuilder().append(logTag).append(e);
    }
}
