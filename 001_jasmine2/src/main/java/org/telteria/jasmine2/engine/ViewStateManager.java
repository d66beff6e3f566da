/*
 * Map of view-state values that can be written to and restored from a single string. saveViewState
 * serializes the whole map with Java serialization and encodes it through BASE64Zipper;
 * loadViewState reverses this and merges the entries in. While tracking is on, every mutating
 * method throws IllegalStateException, so state must be loaded before trackViewState is called.
 */
package org.telteria.jasmine2.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.telteria.misc.BASE64Zipper;

public class ViewStateManager extends HashMap implements IStateManager {
    /**
     * Transient, so the tracking flag is left out of the serialized state.
     */
    private transient boolean tracing;
    private static final transient Logger logger = Logger.getLogger (ViewStateManager.class);

    @Override
    public boolean isTrackingViewState () {
        return tracing;
    }

    @Override
    public void loadViewState (Object savedState) throws IOException {
        // Expects a string produced by saveViewState. An unknown class in the stream is logged and
        // no entries are added. Calling this while tracking throws from putAll.
        byte[] buff = new BASE64Zipper ().Base64Decode ((String) savedState);
        ByteArrayInputStream bais = new ByteArrayInputStream (buff);
        ObjectInputStream ois = new ObjectInputStream (bais);
        try {
            Map map = (Map) ois.readObject ();
            this.putAll (map);
        } catch (ClassNotFoundException ex) {
            logger.warn (ex.getMessage (), ex);
        } finally {
            ois.close ();
        }
    }

    @Override
    public Object saveViewState () throws IOException {
        // An empty map yields null instead of an encoded string. Every key and value must be
        // Serializable, or writeObject throws.
        if (size () == 0) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        ObjectOutputStream oos = new ObjectOutputStream (baos);
        oos.writeObject (this);
        oos.flush ();
        oos.close ();

        return new BASE64Zipper().Base64Encode (baos.toByteArray ());
    }

    @Override
    public void trackViewState () {
        tracing = true;
    }

    @Override
    public void stopTrackViewState () {
        tracing = false;
    }

    @Override
    public void putAll (Map m) {
        if (!tracing)
            super.putAll (m);
        else
            throw new IllegalStateException ("Can't put value into viewstat when tracking state");
    }

    @Override
    public Object put (Object key, Object value) {
        if (tracing)
            throw new IllegalStateException ("Can't put value into viewstat when tracking state");

        return super.put (key, value);
    }

    @Override
    public Object remove (Object key) {
        if (tracing)
            throw new IllegalStateException ("Can't remove value from viewstat when tracking state");
        return super.remove (key);
    }

    @Override
    public void clear () {
        if (tracing)
            throw new IllegalStateException ("Can't clear viewstat when tracking state");
        super.clear ();
    }
}
