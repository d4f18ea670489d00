/*
 * Writes objects to files with Java serialization, either to a given file or to a new UUID-named
 * file in the temp folder, and reads one back.
 */
package cn.com.selmelin.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.UUID;

public class SerializableUtil {
	public static Object deserialize(File file) throws OptionalDataException, ClassNotFoundException, IOException{
		ObjectInputStream ois=new ObjectInputStream(new FileInputStream(file));
		try {
			return ois.readObject();
		} finally {
			// Closing in finally releases the file even when readObject throws.
			ois.close();
		}
	}
	/**
	 * 将一个对象序列化到临时目录中
	 */
	public static File serialize2Temp(Object object) throws IOException{
		File file = FileUtil.createNewFile(FileUtil.getTempFolder(), UUID.randomUUID()+"");
		serialize(object, file);
		return file;
	}
	/**
	 * 将一个对象序列化到文件中
	 */
	public static File serialize(Object object,File file) throws IOException{
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
		try {
			// The object and everything it references must be Serializable, or writeObject throws
			// an IOException.
			oos.writeObject(object);
		} finally {
			oos.close();
		}
		return file;
	}
}
