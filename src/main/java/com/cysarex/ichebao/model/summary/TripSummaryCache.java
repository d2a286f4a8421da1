/*
 * Caches month lists of DayTrip records for each car id, both in memory and as Java-serialized
 * files in an ichebao/<car_id> folder under the external storage root. getInstance hands out one
 * cache per car id. getMonthTrip checks memory first, then the file named after the month key, and
 * keeps what it loads; putMonthTrip writes to both. Reads reject any class other than DayTrip,
 * object arrays and java.util collections. The Observable wrapper runs the lookup only when it is
 * subscribed.
 */
package com.cysarex.ichebao.model.summary;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

import timber.log.Timber;

public class TripSummaryCache implements Serializable {

    /**
     * Static registry, so each car id maps to a single cache whose memory map lasts across calls.
     */
    private static Map<String, TripSummaryCache> instances = new HashMap<String, TripSummaryCache>();
    /**
     * Keyed by the month string passed in; the same string is used as the file name under
     * folderPath.
     */
    private Map<String, List<DayTrip>> tripSummaries = new HashMap<String, List<DayTrip>>();

    /**
     * disk cache folder path
     */
    private String folderPath;

    /**
     * If external storage is not mounted, getSDPath throws and the exception is only printed,
     * leaving folderPath unset.
     */
    private TripSummaryCache(String car_id){
        try {
            folderPath= getSDPath() +"/ichebao/"+car_id;
            makeSureFolderExist(new File(folderPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and registers the instance on first use; later calls with the same id return that
     * same object.
     */
    public static TripSummaryCache getInstance(String car_id){
        if (instances.containsKey(car_id)){
            return instances.get(car_id);
        }
        TripSummaryCache newInstance = new TripSummaryCache(car_id);
        instances.put(car_id, newInstance);
        return newInstance;
    }
    /**
     * Get Month Trip AsObservable
     */
    public Observable<List<DayTrip>> getMonthTripObservable(final String time){
        // On each subscription a found list is emitted with onNext, while a miss only signals
        // onCompleted, so the subscriber sees an empty stream.
        return Observable.create(new Observable.OnSubscribe<List<DayTrip>>() {
            @Override
            public void call(Subscriber<? super List<DayTrip>> subscriber) {
                List<DayTrip> dayTrips = getMonthTrip(time);
                if (dayTrips==null){
                    Timber.i("cache is null");
                    subscriber.onCompleted();
                }else{
                    subscriber.onNext(dayTrips);
                }
            }
        });
    }

    /**
     * On a memory miss the disk copy is loaded and stored in memory, so the next call skips the
     * file. Returns null when neither memory nor disk has the month.
     */
    public List<DayTrip> getMonthTrip(String time){
        Timber.i("getMonthTrip "+time);
        if (tripSummaries.containsKey(time)){
            return tripSummaries.get(time);
        }else{
            List<DayTrip> month = getMonthTripFromDisk(time);
            if (month!=null){
                tripSummaries.put(time,month);
                return tripSummaries.get(time);
            }
        }
        return null;
    }

    public void putMonthTrip(String time, List<DayTrip> dayTrips){
        Timber.i("put "+time);
        // An existing month entry is kept: a second put with new data changes neither memory nor
        // disk.
        if (tripSummaries.containsKey(time)){
            return;
        }else{
            tripSummaries.put(time,dayTrips);
            // The list is written to disk after it is stored in memory. A failed write is only
            // printed, so the entry then lasts in memory for this process only.
            putMonthTripToDisk(time,dayTrips);
        }
    }

    private List<DayTrip> getMonthTripFromDisk(String time){
        Timber.i("get "+time+" fromDisk");
        //构建序列化所对应的文件
        File file=new File(folderPath + "/"+time);
        // Declared outside the try so that finally can close it. A missing file, a corrupt stream,
        // a rejected class or an unknown class all end in a printed trace and a null result.
        FileInputStream in = null;
        try {
            in = new FileInputStream(file.toString());

            // 序列化对象ObjectInputStream
            ObjectInputStream s = newDayTripInputStream(in);

            // 开始反序列化对象
            List<DayTrip> result = (List<DayTrip>) s.readObject();

            s.close();
            in.close();

            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        return null;
    }

    /**
     * 只允许读取DayTrip列表相关的类
     */
    private static ObjectInputStream newDayTripInputStream(InputStream in) throws IOException {
        // Each class named in the stream is checked after it resolves. DayTrip, arrays of DayTrip
        // or of Object, and non-array java.util classes implementing Collection pass; anything
        // else aborts the read with InvalidClassException. For example, java.util.ArrayList
        // passes, but java.util.HashMap fails because it is not a Collection.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> c = super.resolveClass(desc);
                Class<?> base = c.isArray() ? c.getComponentType() : c;
                boolean allowed = base == DayTrip.class
                        || (c.isArray() && base == Object.class)
                        || (!c.isArray() && c.getName().startsWith("java.util.") && Collection.class.isAssignableFrom(c));
                if (!allowed) {
                    throw new InvalidClassException(desc.getName(), "unexpected class");
                }
                return c;
            }
        };
    }

    private void putMonthTripToDisk(String time, List<DayTrip> dayTrips){
        Timber.i("put "+time+" toDisk");
            //构建序列化所对应的文件
            File file=new File(folderPath + "/"+time);
            makeSureFileExist(file);

            FileOutputStream out = null;
        try {
            out = new FileOutputStream(file.toString());

            // The whole list is written as one object, which getMonthTripFromDisk reads back with
            // a single readObject.
            ObjectOutputStream oos = new ObjectOutputStream(out);



            // 开始序列化
            oos.writeObject(dayTrips);


            oos.close();
            out.close();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Closes a stream a failed read or write left open; closing it again does nothing.
     */
    private static void closeQuietly(Closeable c) {
        // The null check covers a stream that was never opened because its constructor threw.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 得到SD卡根目录
     * @return 返回SD卡根目录
     * @throws Exception 没有内存卡时抛出异常
     */
    private String getSDPath() throws Exception {
        // The state must equal MEDIA_MOUNTED exactly, so read-only or absent media both lead to
        // the exception.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // 判断sd卡是否存在
        if (sdCardExist) {
            // 获取跟目录
            File sdDir = Environment.getExternalStorageDirectory();
            return sdDir.toString();
        } else {
            throw new Exception("no sdcard found");
        }
    }

    /**
     * 确保文件存在 不存在将会创建
     */
    private void makeSureFileExist(File file){
        if(!file.exists())
        { //如果没有文件就建立
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 确保文件夹存在 不存在将会创建
     */
    private void makeSureFolderExist(File file){
        if(!file.exists())
        { //如果目录不存在就建立
            // mkdirs also creates missing parents, so the ichebao folder and the car id folder
            // appear in one call.
            file.mkdirs();
        }
    }
}
