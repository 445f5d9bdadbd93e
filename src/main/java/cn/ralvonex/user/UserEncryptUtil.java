/*
 * Turns a User into stored bytes and back: Java serialization, then GZIP through CompressEncrypt,
 * then EncryptUtil.encryptBytes. Reading runs the same steps in reverse order. The three
 * check-string getters all return the same value from EncryptUtil.getUserkeyText, with null turned
 * into an empty string.
 */
package cn.ralvonex.user;

import android.content.Context;

import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import cn.ralvonex.bo.User;
import cn.ralvonex.jni.EncryptUtil;
import cn.ralvonex.util.CompressEncrypt;

/**
 * Keeps the saved users encrypted (UserDBDataManager), and gives the check strings that the
 * request signatures (cstr, headCstr) end with. The check strings are the key the native library
 * holds; without that library they are empty.
 */
public class UserEncryptUtil {

    /**
     * The user serialized, compressed and encrypted; null when it can't be done.
     */
    public static byte[] encryptUser(Context context, User user) throws JSONException {
        // Serialization, compression and encryption all run inside one try, so any failure along
        // the way gives null instead of an exception.
        if (user == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(user);
            // The stream is closed before its bytes are read, so everything written is flushed
            // into bos.
            out.close();
            return EncryptUtil.encryptBytes(CompressEncrypt.compress(bos.toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Undoes encryptUser; null when data holds no user.
     */
    public static User getUserFromEncryptedData(Context context, byte[] data)
            throws IllegalAccessException, InstantiationException, JSONException, ClassNotFoundException {
        if (data == null) {
            return null;
        }
        // Reverses encryptUser's order: encryptBytes is applied first, then unzip, then
        // deserialization. readUser turns a null from unzip into a null user.
        return readUser(CompressEncrypt.unzip(EncryptUtil.encryptBytes(data)));
    }

    /**
     * The same for users saved by the old version, which were not compressed.
     */
    public static User getUserFromEncryptedDataOld(Context context, byte[] data) {
        if (data == null) {
            return null;
        }
        // Skips the unzip step, so it only fits data that was encrypted without compression;
        // compressed data fails to deserialize and gives null.
        return readUser(EncryptUtil.encryptBytes(data));
    }

    private static User readUser(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object obj = in.readObject();
            in.close();
            // Anything that deserializes into some other class is treated as no user.
            return obj instanceof User ? (User) obj : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getCheckKey() {
        String key = EncryptUtil.getUserkeyText();
        // A null key becomes an empty string, so the signature strings built from it never contain
        // the text null.
        return key == null ? "" : key;
    }

    public static String getUserCheckString() {
        return getCheckKey();
    }

    public static String getHttpsUserCheckString() {
        return getCheckKey();
    }

    public static String getUserFootprintHttpsCheckString() {
        return getCheckKey();
    }
}
