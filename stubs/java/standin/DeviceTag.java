package standin;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.function.UnaryOperator;

/**
 * Stands in for the NFC service side of a device's tag: an Android Tag of one technology whose
 * tag service hands each frame the app sends to the device and returns the device's answer.
 */
final class DeviceTag {

    private DeviceTag() {
    }

    static Tag of(byte[] id, int technology, Bundle extras, UnaryOperator<byte[]> device) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class[]{INfcTag.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transceive":
                            byte[] answer = device.apply((byte[]) args[1]);
                            return answer == null ? null : new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
                        case "isTagUpToDate":
                        // isPresent always answers true, so the tag never leaves the field as a
                        // real tag does, and every other call gives 0, false or null.
                        case "isPresent":
                            return true;
                        default:
                            Class<?> r = method.getReturnType();
                            return r == int.class ? 0 : r == boolean.class ? false : null;
                    }
                });
        Tag tag = new Tag(id, new int[]{technology}, new Bundle[]{extras}, 1, 0L, service);
        tag.setConnectedTechnology(technology);
        return tag;
    }
}
