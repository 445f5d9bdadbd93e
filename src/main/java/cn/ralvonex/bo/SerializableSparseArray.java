/*
 * Makes a SparseArray serializable by writing its entries by hand. writeObject stores the count
 * and then each key and value in key order, and readObject puts them back with put.
 */
package cn.ralvonex.bo;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A SparseArray that can be serialized with the entity that holds it.
 */
public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable {

    private static final long serialVersionUID = 1L;

    public SerializableSparseArray() {
        super();
    }

    /**
     * SparseArray is not Serializable, so none of its state is written by default. For {3:"a",
     * 9:"b"}, the stream holds 2, 3, "a", 9, "b"; each value must itself be serializable.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        int size = size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeInt(keyAt(i));
            out.writeObject(valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            int key = in.readInt();
            put(key, (E) in.readObject());
        }
    }
}
