package sum.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is used to wrap a <b>Map</b> so it can be serialized to a <b>byte[]</b> and back.  If msgMap is some Map
 * then construct a MapWrapper with it and call the toBytes() method for serialization.
 */
public class MapWrapper implements Serializable {

    private static final Logger logger = Logger.getLogger(MapWrapper.class.getName());
    public static final long serialVersionUID = 5082016L;
    
    Map<?, ?> map;


    public MapWrapper(Map<?, ?> map) {
        this.map = map;
    }


    public final Map<?,?> getMap() {
        return map;
    }

    /**
     * Serializes this wrapper through a ByteArrayOutputStream.
     * @return byte[] array, or null if serialization fails
     */
    public final byte[] toBytes() {
        ObjectOutputStream oobs = null;
        ByteArrayOutputStream boos = null;

        try {
           boos = new ByteArrayOutputStream();
           oobs = new ObjectOutputStream(boos);
           oobs.writeObject(this);
           oobs.flush();
           byte[] byteArr = boos.toByteArray();
           boos.close();
           return byteArr;
        } catch (Exception e) {
            logger.error(e, e);
        } finally {
            try {oobs.close();} catch (Exception e) {}
            try {boos.close();} catch (Exception e) {}
        }
        return null;
    }


    public static MapWrapper fromBytes(byte[] bytes) {
        MapWrapper wrapper = null;
        ByteArrayInputStream boos = new ByteArrayInputStream(bytes);
        ObjectInputStream oobs = null;

        try {
            oobs = new ObjectInputStream(boos);
            wrapper = (MapWrapper)oobs.readObject();
        } catch (Exception e) {
            logger.error(e, e);
        } finally {
            try {boos.close();} catch (Exception e) {}
            try {oobs.close();} catch (Exception e) {}
        }
        return wrapper;
    }

}
