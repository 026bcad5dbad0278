package optima.nanoex.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders into a stream.
 */
public class CompressionUtil {

	/**
	 * Writes each listed file, and each listed folder with all it holds, into out, entry names in
	 * the given encoding. With includeSrc a folder's entries start with the folder's own name,
	 * otherwise its contents stand at the top of the zip.
	 */
	public void zip(List<File> sources, OutputStream out, String encoding, boolean includeSrc) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(out, Charset.forName(encoding));
		for (File source : sources) {
			String prefix = source.isDirectory() && !includeSrc ? "" : source.getName();
			addEntry(zos, source, prefix);
		}
		zos.finish();
	}

	private void addEntry(ZipOutputStream zos, File file, String name) throws IOException {
		if (file.isDirectory()) {
			String prefix = name.isEmpty() ? "" : name + "/";
			if (!prefix.isEmpty()) {
				zos.putNextEntry(new ZipEntry(prefix));
				zos.closeEntry();
			}
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addEntry(zos, child, prefix + child.getName());
				}
			}
			return;
		}
		zos.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				zos.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		zos.closeEntry();
	}
}
