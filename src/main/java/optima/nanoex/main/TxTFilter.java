/*
 * Accepts a file name only when it ends with ".txt" (case-sensitive), whatever the directory.
 */
package optima.nanoex.main;

import java.io.File;
import java.io.FilenameFilter;

// txt파일만 나오게하는 필터링 클래스
class TxTFilter implements FilenameFilter{
	
	@Override
	public boolean accept(File dir, String name) {
		
		return name.endsWith(".txt");
		
	}	
}
