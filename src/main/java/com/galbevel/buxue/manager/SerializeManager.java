/*
 * Keeps Serializable objects keyed by file path, both in an in-memory map and as Java-serialized
 * files on disk. save updates the map at once and queues the file write on one background thread.
 * read answers from the map first, then falls back to the file and caches whatever it loads.
 * getByPath looks only at the map and never touches the disk.
 */
package com.galbevel.buxue.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerializeManager {


    private static SerializeManager instance = null;

    /** One writer thread, so saves reach the disk one at a time and in the order they were made. */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor();

    /**
     * Maps each path to the last object saved or read for it. Entries are only added or replaced,
     * never removed.
     */
    private HashMap<String,Serializable> datas ;

    private SerializeManager() {
        datas = new HashMap<>();
    }

    public static SerializeManager getInstance() {
        if (instance == null) {
            instance = new SerializeManager();
        }
        return instance;
    }

    /**
     * Because the map is updated before the write is queued, a read of the same path returns the
     * new object even before the file has been written.
     */
    public void save(final String filePath, final Serializable serializable){
        datas.put(filePath,serializable);
        // The write runs on the writer thread after any earlier save, so the last save is what the
        // disk keeps.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                saveObject(serializable,filePath);
            }
        });
    }

    public Serializable getByPath(String path){
        return datas.get(path);
    }

    /**
     * Tries the map, then the file, then gives up with null. A file that fails to load is not
     * cached, so the next read tries the disk again.
     */
    public Serializable read(String filePath){
        if (datas.get(filePath) != null){
            return datas.get(filePath);
        }else if (isExistDataCache(filePath)){
            Serializable data =  readObject(filePath);
            if (data != null){
                datas.put(filePath,data);
            }
            return  data;
        }else {
            return null;
        }
    }

    /** 保存对象 */
    private boolean saveObject(Serializable ser, String file) {
        // Opening without append replaces any earlier file content. Any exception makes this
        // return false, though save ignores the result.
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(new File( file));
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }  finally{
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /** 读取对象 */
    private Serializable readObject(String file){
        // A FileNotFoundException, such as a file removed between the check and the open, returns
        // null silently. Other read errors are printed and also return null.
        if (!isExistDataCache(file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(new File( file));
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * True for anything at the path, a directory included. Opening a directory as a stream then
     * fails inside readObject.
     */
    private boolean isExistDataCache(String cachefile)
    {
        boolean exist = false;
        File data = new File( cachefile);
        if(data.exists())
            exist = true;
        return exist;
    }



}
