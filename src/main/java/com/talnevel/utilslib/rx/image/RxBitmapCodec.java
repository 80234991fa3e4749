/*
 * Exposes decoding, size-capped compression and Base64 encoding of image bytes as RxJava
 * Observables. Each stage flatMaps the single value of the one before it: compressToBase64 builds
 * on compressBytes, which builds on decodeBitmap. A single instance is shared through a holder
 * class.
 */
package com.talnevel.utilslib.rx.image;

import android.graphics.Bitmap;
import android.util.Base64;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.talnevel.utilslib.common.BitmapCompressor;

public class RxBitmapCodec {

    private RxBitmapCodec() {
    }

    public static RxBitmapCodec getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 从一个 byte[] 解码得到 Bitmap.
     */
    public Observable<Bitmap> decodeBitmap(byte[] imgData) {
        return Observable.just(imgData).flatMap(new Function() {
            @Override
            public Object apply(Object o) {
                // The raw Function passes apply an Object, so the value is cast back to the type
                // just emitted.
                return decodeImage((byte[]) o);
            }

            public ObservableSource<Bitmap> decodeImage(byte[] imgData) {
                // Observable.just rejects null, so bytes that decode to no Bitmap end the stream
                // with an error.
                return Observable.just(BitmapCompressor.decodeSampled(imgData));
            }
        });
    }

    /**
     * 压缩一个 bytes 数组到小于等于 maxKb kb
     *
     * @param imgData 原始图片数据
     * @param maxKb   压缩到的大小 (kb)
     */
    public Observable<byte[]> compressBytes(byte[] imgData, final int maxKb) {
        return decodeBitmap(imgData).flatMap(new Function() {
            @Override
            public Object apply(Object o) {
                return compress((Bitmap) o);
            }

            public ObservableSource<byte[]> compress(Bitmap bitmap) {
                // compressToSize recycles the decoded Bitmap, so that Bitmap cannot be reused once
                // this stage has run.
                return Observable.just(BitmapCompressor.compressToSize(bitmap, maxKb));
            }
        });
    }

    /**
     * 将一个 byte[] 解码成图片 Bitmap, 然后压缩转化为 Base64
     *
     * @param imgData 原始图片数据
     * @param maxKb   压缩到的大小 (kb)
     * @return Base64 string.
     */
    public Observable<String> compressToBase64(byte[] imgData, final int maxKb) {
        return compressBytes(imgData, maxKb).flatMap(new Function() {
            @Override
            public Object apply(Object o) {
                return encode((byte[]) o);
            }

            public ObservableSource<String> encode(byte[] bytes) {
                return Observable.just(RxBitmapCodec.encodeBase64(bytes));
            }
        });
    }

    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the instance
     * lazily.
     */
    static class SingletonHolder {
        public static final RxBitmapCodec INSTANCE = new RxBitmapCodec();
    }
}
