package sum.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

public class FileUtils {
	
	private static final Logger LOG=Logger.getLogger(FileUtils.class.getName());
	
	private static final int BUFFER_SIZE = 2048;
	
	// relative location of classes inside of a web application
	private static final String WEB_INF_CLASSES_PREFIX = "WEB-INF" + File.separator + "classes" + File.separator;
	
	public static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		
		// first, check that path to target file exists
		File targetFileParent = target.getParentFile();
		if (!targetFileParent.exists()) {
			targetFileParent.mkdirs();
		}
		
		// For Overwrite the file.
		OutputStream out = null;
		try {
		out = new FileOutputStream(target);
		
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0){
			out.write(buf, 0, len);
		}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Method reads to byte array content of a given file
	 * 
	 * @param file the file 
	 * @return byte array with file content
	 */
	public static byte[] readFileBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		byte[] arr = new byte[(int)file.length()];
		in.read(arr);
		in.close();
		return arr;
	}
	
	/**
	 * Method writes entries into text file with the given directory. File name is timestamp.sumxcl
	 * 
	 * @param directoryPath path to directory where sumxcl file is written 
	 * @param entries entries
	 **/
	static public void writeClassEntries(String directoryPath, Map<String,ItemRecord> entries) {
		 BufferedWriter buffOut = null;
		 try {
			if (entries != null && !entries.isEmpty()) {

				// prepare output file
				long timestamp = System.currentTimeMillis();
				String fPath = directoryPath + File.separator + String.valueOf(timestamp) + ".sumxcl";
			    File outFile = new File(fPath);
			    // write out entries
			    buffOut = new BufferedWriter(new FileWriter(outFile));

			    for (String className : entries.keySet()) {
				    ItemRecord itemRec = entries.get(className);
				     
				    // first, write class name
				    buffOut.write(className);
				    
				    // write record into file, if individual parts are not null
					String target = itemRec.getFirstValue();
					String source = itemRec.getSecondValue();
					String copyDate = itemRec.getThirdValue();
					String copyTag = itemRec.getFourthValue();
					
					if (target != null && !target.isEmpty()) {
						buffOut.write("=" + target);
						
						if (source != null && !source.isEmpty()) {
							buffOut.write("=" + source);
						}
						
						if (copyDate != null) {
							buffOut.write("=" + copyDate);
						}

						if (copyTag != null) {
							buffOut.write("=" + copyTag);
						}
					}
					buffOut.newLine();
								    
				    // append dependencies of the entry, one per line
					List<String> listOfDep = itemRec.getItems();
					for (String depEntryName : listOfDep) {
						// always write dependencies in dot format
						String dotFormat  = depEntryName.replace('/','.');
						buffOut.write(dotFormat);
						buffOut.newLine();
					}
			    }
			}
		} catch (IOException e) {
			LOG.error(e.toString());
		} finally {
			try {
				if (buffOut != null) {
					buffOut.close();
				}
			} catch (IOException ioe) {
				LOG.error(ioe.toString());
			}
		}
	}
	
	/**
	 * Method writes class name into text file with the given directory. File name is timestamp.sumxcl
	 * 
	 * @param directoryPath path to directory where sumxcl file is written 
	 * @param className class name
	 **/
	static public void writeClassNameFile(String directoryPath, String className) {
		 BufferedWriter buffOut = null;
		 try {
			if (className != null && !className.isEmpty()) {

				// prepare output file
				long timestamp = System.currentTimeMillis();
				String fPath = directoryPath + File.separator + String.valueOf(timestamp) + ".sumxcl";
			    File outFile = new File(fPath);
			    // write out entries
			    buffOut = new BufferedWriter(new FileWriter(outFile));
			    buffOut.write(className.replace('/', '.'));
			    buffOut.newLine();
			}
		} catch (IOException e) {
			LOG.error(e.toString());
		} finally {
			try {
				if (buffOut != null) {
					buffOut.close();
				}
			} catch (IOException ioe) {
				LOG.error(ioe.toString());
			}
		}
	}
	
	
	static public void writeClassNameList(String directoryPath, List<String> classNames) {
		 BufferedWriter buffOut = null;
		 try {
			if (classNames != null && !classNames.isEmpty()) {

				// prepare output file
				long timestamp = System.currentTimeMillis();
				String fPath = directoryPath + File.separator + String.valueOf(timestamp) + ".sumxcl";
			    File outFile = new File(fPath);
			    // write out entries
			    buffOut = new BufferedWriter(new FileWriter(outFile));
			    
			    for (String name : classNames) {
			    	buffOut.write(name.replace('/', '.'));
			    	buffOut.newLine();
			    }
			}
		} catch (IOException e) {
			LOG.error(e.toString());
		} finally {
			try {
				if (buffOut != null) {
					buffOut.close();
				}
			} catch (IOException ioe) {
				LOG.error(ioe.toString());
			}
		}
	}
	
	
	/**
	 * Method writes class names with the given separator into text file with the given directory. 
	 * File name is timestamp.sumxcl
	 * 
	 * @param directoryPath path to directory where sumxcl file is written 
	 * @param classNames class names with the given separator
	 * 
	 * @return true, if class name list is written successfully
	 */
	static public boolean writeClassNamesWithSeparator(String directoryPath, ArrayList<String> classNames, char separator) {
		boolean retVal=false;
		BufferedWriter buffOut = null;
		try {
			if (classNames.isEmpty()) {
				return retVal;
			}

			// prepare output file
			long timestamp = System.currentTimeMillis();
			String fPath = directoryPath + File.separator + String.valueOf(timestamp) + ".sumxcl";
			File outFile = new File(fPath);
			// write out entries
			buffOut = new BufferedWriter(new FileWriter(outFile));

			for (String str: classNames) {
				// a class without package is put into the default package
				int sepIndex = str.lastIndexOf(separator);
				
				if (sepIndex < 0) {
					str = "default." + str;
				}

				if (separator == '/') {
					buffOut.write(str.replace('/','.'));
				}
				else {
					buffOut.write(str);
				}
				buffOut.newLine();
			}
			retVal=true;
		} catch (IOException e) {
			LOG.error(e.toString());
		} finally {
			try {
				if (buffOut != null) {
					buffOut.close();
				}
			} catch (IOException ioe) {
				LOG.error(ioe.toString());
			}
		}
		return retVal;
	}
	
	/**
	 * Creates zip archive from the content of directory and returns value of Adler-32 checksum that could be 
	 * used to validate content of output zip archive
	 * 
	 * NOTE that parent pathname of input file will be excluded from archive output; 
	 * e.g. if inputFile="/tmp/data/XYZ.Class",  then
	 * 		paths inside of archive will start with "data" and entry for file will be "data/XYZ.Class"
	 * NOTE1: directory of output file should be present (be existing directory path)
	 * 
	 * @param args path to input file or directory, followed by output zip path
	 * @return checksum of the output; -1 on failure
	 */
	static public long zipDirectory(String[] args) {
		long retVal=-1;	

		try {
			String inputPath="";
			File inputFile=null;
			String outputPath=null;
			String parentPath=null;
			int pathDisplacement=0;
			
			if (args.length < 2) {
				LOG.error("Path to target directory and output file name are required. NOTE: directory for output zip file must exist");
				return retVal;
			}
			else {
				inputPath=args[0];
				inputFile=new File(inputPath);
				
				if (!inputFile.exists()) {
					LOG.error("Not Found target directory to be zipped: " + inputPath);
					return retVal;
				}
					
				File inputParent=inputFile.getParentFile();
				parentPath = inputParent.getPath();
				pathDisplacement=parentPath.length()+1;
				
				// check existence of output
				outputPath=args[1];
				File outFile=new File(outputPath);
				File outDir=new File(outFile.getParent());
				if (!outDir.exists()) {
					LOG.error("Output path to zip file is invalid: directory for zip file must exist. " + outputPath);
					return retVal;
				}	
				
				if (!outputPath.endsWith(".zip")) {
					outputPath += ".zip";
				}
			}

			FileInputStream fileIn=null;
			FileOutputStream fileOut=null;
			  
			CheckedOutputStream checkedOut = null;
			ZipOutputStream zipOut = null;		
			
			fileOut = new FileOutputStream(outputPath);
			checkedOut = new CheckedOutputStream(fileOut, new Adler32());
			zipOut = new ZipOutputStream(new BufferedOutputStream(checkedOut));
			
			int BUFFER = BUFFER_SIZE;
		    BufferedInputStream bufferedIn = null;
		    byte data[] = new byte[BUFFER];
		    int count;
		    String filePath="";	  
		    
			if (inputFile.isFile()) {
				filePath = inputPath;

				if (DebugFlags.isInfoEnabled()) {
					LOG.info("Adding: " + filePath);
				}

				fileIn = new FileInputStream(filePath);
				bufferedIn = new BufferedInputStream(fileIn, BUFFER);
				ZipEntry entry = new ZipEntry(filePath.substring(pathDisplacement));
				
				zipOut.putNextEntry(entry);
				while((count = bufferedIn.read(data, 0, BUFFER)) != -1) {
					zipOut.write(data, 0, count);
				}
		        bufferedIn.close();  
			}
			else {
				List<String> dirPaths=new ArrayList<String>();
				FileUtils2.collectDirectoryPaths(inputFile, dirPaths);
				
				for (String nextDir : dirPaths) {					
					File nextFileDir = new File(nextDir);
					String []files=nextFileDir.list();
					for (int i=0; i<files.length; i++) {
						filePath=nextDir + File.separator + files[i];
						
						File file=new File(filePath);
						if (file.isDirectory()) {
							continue;
						}
						
						if (DebugFlags.isInfoEnabled()) {
							LOG.info("Adding: " + filePath);
						}
						
						fileIn = new FileInputStream(filePath);
						bufferedIn = new BufferedInputStream(fileIn, BUFFER);
						ZipEntry entry = new ZipEntry(filePath.substring(pathDisplacement));
								
						zipOut.putNextEntry(entry);
						while((count = bufferedIn.read(data, 0, BUFFER)) != -1) {
							zipOut.write(data, 0, count);
						}
				        bufferedIn.close(); 
					}
				}
			}
			
			zipOut.flush();
			zipOut.close();
			retVal=checkedOut.getChecksum().getValue();
			
		} catch (Exception e) {
			LOG.error(e);
		}
		return retVal;
	}
	
	/**
	 * Creates zip archive from the content of directory and returns value of Adler-32 checksum that could be 
	 * used to validate content of output zip archive
	 * 
	 * NOTE that parent pathname of input file will be excluded from archive output; 
	 * e.g. if inputFile="/tmp/data/XYZ.Class",  then
	 * 		paths inside of archive will start with "data" and entry for file will be "data/XYZ.Class"
	 * NOTE1: directory of output file should be present (be existing directory path)
	 * NOTE2: files ending with .kp are not put into the archive
	 * 
	 * @param args path to input file or directory, followed by output zip path
	 * @param progressCounter counter advanced for each zipped directory
	 * @return checksum of the output; -1 on failure
	 */
	static public long zipDirectoryWithCounter(String[] args, ObservableBean progressCounter) {
		long retVal=-1;
		
		try {
			String inputPath="";
			File inputFile=null;
			String outputPath=null;
			String parentPath=null;
			int pathDisplacement=0;
			
			if (args.length < 2) {
				LOG.error("Path to target directory and output file name are required. NOTE: directory for output zip file must exist");
				return retVal;
			}
			else {
				inputPath=args[0];
				inputFile=new File(inputPath);
				
				if (!inputFile.exists()) {
					LOG.error("Not Found target directory to be zipped: " + inputPath);
					return retVal;
				}
					
				File inputParent=inputFile.getParentFile();
				parentPath = inputParent.getPath();
				pathDisplacement=parentPath.length()+1;
				
				// check existence of output
				outputPath=args[1];
				File outFile=new File(outputPath);
				File outDir=new File(outFile.getParent());
				if (!outDir.exists()) {
					LOG.error("Output path to zip file is invalid: directory for zip file must exist. " + outputPath);
					return retVal;
				}	
				
				if (!outputPath.endsWith(".zip")) {
					outputPath += ".zip";
				}
			}

			FileInputStream fileIn=null;
			FileOutputStream fileOut=null;
			  
			CheckedOutputStream checkedOut = null;
			ZipOutputStream zipOut = null;		
			
			fileOut = new FileOutputStream(outputPath);
			checkedOut = new CheckedOutputStream(fileOut, new Adler32());
			zipOut = new ZipOutputStream(new BufferedOutputStream(checkedOut));
			
			int BUFFER = BUFFER_SIZE;
		    BufferedInputStream bufferedIn = null;
		    byte data[] = new byte[BUFFER];
		    int count;
		    String filePath="";	  
		    
			if (inputFile.isFile()) {
				filePath = inputPath;

				if (DebugFlags.isInfoEnabled()) {
					LOG.info("Adding: " + filePath);
				}

				fileIn = new FileInputStream(filePath);
				bufferedIn = new BufferedInputStream(fileIn, BUFFER);
				ZipEntry entry = new ZipEntry(filePath.substring(pathDisplacement));
				
				zipOut.putNextEntry(entry);
				while((count = bufferedIn.read(data, 0, BUFFER)) != -1) {
					zipOut.write(data, 0, count);
				}
		        bufferedIn.close();  
		        progressCounter.setPosition(progressCounter.getPosition()+1);
			}
			else {
				List<String> dirPaths=new ArrayList<String>();
				FileUtils2.collectDirectoryPaths(inputFile, dirPaths);
				
				for (String nextDir : dirPaths) {					
					File nextFileDir = new File(nextDir);
					String []files=nextFileDir.list();
					for (int i=0; i<files.length; i++) {
						filePath=nextDir + File.separator + files[i];
						
						File file=new File(filePath);
						if (file.isDirectory()) {
							continue;
						}		
						
						// skip .kp files
						if (filePath.endsWith(".kp")) {
							continue;
						}
						
						fileIn = new FileInputStream(filePath);
						bufferedIn = new BufferedInputStream(fileIn, BUFFER);
						ZipEntry entry = new ZipEntry(filePath.substring(pathDisplacement));
								
						zipOut.putNextEntry(entry);
						while((count = bufferedIn.read(data, 0, BUFFER)) != -1) {
							zipOut.write(data, 0, count);
						}
				        bufferedIn.close(); 
					}
					progressCounter.setPosition(progressCounter.getPosition()+1);
				}
			}
			
			zipOut.flush();
			zipOut.close();
			retVal=checkedOut.getChecksum().getValue();
			
		} catch (Exception e) {
			LOG.error(e);
		}
		return retVal;
	}
	
	/**
	 * Method extracts archive files into the supplied directory
	 * 
	 * @param args command line arguments: zip path followed by path to unzip location
	 * @param progressCounter counter function for completion
	 * 
	 * @return Adler-32 checksum of the read archive
	 */
	static public long unzipWithCounter(String[] args, ObservableBean progressCounter) {
		long retVal=-1;
		
		try {						
			FileInputStream fileIn=null;
			
			if (args.length < 2) {
				LOG.error("zip file path, followed by path to unzip destination is expected");
				return retVal;
			}
			String zipPath=args[0].trim();
			File inputFile=new File(zipPath);
			if (!inputFile.exists()) {
				LOG.error("zip file must exist. Supplied parameter: " + zipPath);
				return retVal;
			}
			
			String outputPath=args[1].trim();
			File outputPathFile=new File(outputPath);
			if (!outputPathFile.exists()) {
				LOG.error("output directory must exist. Supplied parameter: " + outputPath);
				return retVal;
			}
			if (!outputPath.endsWith(File.separator)) {
				outputPath += File.separator;
			}
			
			boolean nativePath=OsUtils.isWindows();
			
			fileIn = new FileInputStream(zipPath);
			CheckedInputStream checkedIn = new CheckedInputStream(fileIn, new Adler32());
			ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(checkedIn));
			BufferedOutputStream currentOut = null;
			try {

			ZipEntry entry;
			while((entry = zipIn.getNextEntry()) != null) {
				int BUFFER = BUFFER_SIZE;
				
			    byte data[] = new byte[BUFFER];
			    int count;
				
				String entryPath = outputPath;
				if (nativePath) {
					entryPath = entryPath + entry.getName();
				}
				else {
					entryPath = entryPath + entry.getName().replace('\\','/');
				}
				
				String outputFilePath=entryPath;
				
				File outputFile=new File(outputFilePath);
				if (!isInsideDirectory(outputPathFile, outputFile)) {
					LOG.error("Skipping zip entry outside of output directory: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					if (!outputFile.exists()) {
						outputFile.mkdirs();
					}
					continue;
				}
				File javaSrcDir = outputFile.getParentFile();
				if (!javaSrcDir.exists()) {
					javaSrcDir.mkdirs();
				}
				
				FileOutputStream fileOut = new FileOutputStream(outputFilePath);
				BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut, BUFFER);
				
				currentOut = bufferedOut;
				while ((count = zipIn.read(data, 0, BUFFER)) != -1) {
					bufferedOut.write(data, 0, count);
				}
				bufferedOut.flush();
				bufferedOut.close();
				currentOut = null;
				progressCounter.setPosition(progressCounter.getPosition()+1);
			}
			} finally {
				if (currentOut != null) {
					try {
						currentOut.close();
					} catch (Exception e) {
					}
				}
				try {
					zipIn.close();
				} catch (Exception e) {
				}
			}
			
			zipIn.close();
			retVal=checkedIn.getChecksum().getValue();
			
		} catch (Exception e) {
			LOG.error(e);
		}
		return retVal;
	}

	/**
	 * Method extracts archive files into the supplied directory
	 * 
	 * @param args command line arguments: zip path followed by path to unzip location
	 * 
	 * @return Adler-32 checksum of the read archive
	 */
	static public long unzip(String[] args) {
		long retVal=-1;

		ZipInputStream zipIn=null;
		try {									
			FileInputStream fileIn=null;
			
			if (args.length < 2) {
				LOG.error("zip file path, followed by path to unzip destination is expected");
				return retVal;
			}
			String zipPath=args[0].trim();
			File inputFile=new File(zipPath);
			if (!inputFile.exists()) {
				LOG.error("zip file must exist. Supplied parameter: " + zipPath);
				return retVal;
			}
			
			String outputPath=args[1].trim();
			File outputPathFile=new File(outputPath);
			if (!outputPathFile.exists()) {
				LOG.error("output directory must exist. Supplied parameter: " + outputPath);
				return retVal;
			}
			if (!outputPath.endsWith(File.separator)) {
				outputPath += File.separator;
			}
			
			boolean nativePath=OsUtils.isWindows();
			
			fileIn = new FileInputStream(zipPath);
			CheckedInputStream checkedIn = new CheckedInputStream(fileIn, new Adler32());
			zipIn = new ZipInputStream(new BufferedInputStream(checkedIn));

			ZipEntry entry;
			while((entry = zipIn.getNextEntry()) != null) {
				if (DebugFlags.isInfoEnabled()) {
					LOG.info("Extracting: " + entry);
				}
				int BUFFER = BUFFER_SIZE;
				
			    byte data[] = new byte[BUFFER];
			    int count;
				
				String entryPath = outputPath;
				if (nativePath) {
					entryPath = entryPath + entry.getName();
				}
				else {
					entryPath = entryPath + entry.getName().replace('\\','/');
				}
				
				String outputFilePath=entryPath;
				
				File outputFile=new File(outputFilePath);
				if (!isInsideDirectory(outputPathFile, outputFile)) {
					LOG.error("Skipping zip entry outside of output directory: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					if (!outputFile.exists()) {
						outputFile.mkdirs();
					}
					continue;
				}
				File javaSrcDir = outputFile.getParentFile();
				if (!javaSrcDir.exists()) {
					javaSrcDir.mkdirs();
				}
				
				FileOutputStream fileOut = new FileOutputStream(outputFilePath);
				BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut, BUFFER);
				try {
				
				while ((count = zipIn.read(data, 0, BUFFER)) != -1) {
					bufferedOut.write(data, 0, count);
				}
				bufferedOut.flush();
				} finally {
				bufferedOut.close();
				}
			}
			
			zipIn.close();
			zipIn=null;
			retVal=checkedIn.getChecksum().getValue();
			
		} catch (Exception e) {
			LOG.error(e);
		}
		finally {
			if (zipIn != null) {
				try {
					zipIn.close();
				} catch (Exception e) {
				}
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Method extracts archive files from supplied byte array into the supplied directory. 
	 * If archive is empty, or any argument is null, no work is done and method returns -1. 
	 * 
	 * @param zipContentBytes content of the archive
	 * @param unzipDestinationPath path to unzip location
	 * 
	 * @return Adler-32 checksum of the read archive
	 */
	static public long unzipBytes(byte []zipContentBytes, String unzipDestinationPath) {
		long retVal=-1;

		try {									
			ByteArrayInputStream  fileIn = null;
			
			if (zipContentBytes == null) {
				LOG.error("byte array is null");
				return retVal;
			}
			
			if (zipContentBytes.length == 0) {
				LOG.error("Empty byte array. Nothing to unzip.");
				return retVal;
			}
			
			if (unzipDestinationPath == null) {
				LOG.error("Path to destination directory is expected");
				return retVal;
			}
			
			File outputPathFile = new File(unzipDestinationPath);
			if (!outputPathFile.exists()) {
				LOG.error("output directory must exist. Supplied parameter: " + unzipDestinationPath);
				return retVal;
			}
			
			if (!outputPathFile.isDirectory()) {
				LOG.error("output directory must exist. Supplied parameter: " + unzipDestinationPath);
				return retVal;
			}
			
			if (!unzipDestinationPath.endsWith(File.separator)) {
				unzipDestinationPath += File.separator;
			}
			
			boolean nativePath=OsUtils.isWindows();
			
			fileIn = new ByteArrayInputStream(zipContentBytes);
			CheckedInputStream checkedIn = new CheckedInputStream(fileIn, new Adler32());
			ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(checkedIn));

			ZipEntry entry;
			while((entry = zipIn.getNextEntry()) != null) {
				if (DebugFlags.isInfoEnabled()) {
					LOG.info("Extracting: " + entry);
				}
				int BUFFER = BUFFER_SIZE;
				
				byte data[] = new byte[BUFFER];
				int count;
				
				String entryPath = unzipDestinationPath;
				if (nativePath) {
					entryPath = entryPath + entry.getName();
				}
				else {
					entryPath = entryPath + entry.getName().replace('\\','/');
				}
				
				String outputFilePath=entryPath;
				
				File outputFile=new File(outputFilePath);
				if (!isInsideDirectory(outputPathFile, outputFile)) {
					LOG.error("Skipping zip entry outside of output directory: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					if (!outputFile.exists()) {
						outputFile.mkdirs();
					}
					continue;
				}
				else {
					File javaSrcDir = outputFile.getParentFile();
					if (!javaSrcDir.exists()) {
						javaSrcDir.mkdirs();
					}
				}
				
				FileOutputStream fileOut = new FileOutputStream(outputFilePath);
				BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut, BUFFER);
				try {
				
				while ((count = zipIn.read(data, 0, BUFFER)) != -1) {
					bufferedOut.write(data, 0, count);
				}
				bufferedOut.flush();
				} finally {
				bufferedOut.close();
				}
			}
			
			zipIn.close();
			retVal=checkedIn.getChecksum().getValue();
			
		} catch (Exception e) {
			LOG.error(e);
		}
		return retVal;
	}
	
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
	}
	
	/**
	 * Method reads and returns beginning of given file.
	 * Method does full reading, i.e. if read limit is bigger than file size, file is read fully. 
	 * File length is supposed to be less than int limit.
	 * 
	 * @param fileLength the maximal number of bytes to read 
	 * @return array with read file bytes
	 */
	public static byte[] readFileHead(File f, int fileLength) throws IOException {
		byte[] ret = null;
		// read beginning of file, max fileLength of bytes
		InputStream in = new FileInputStream(f);
		
		long flen = f.length();
		
		if (flen > Integer.MAX_VALUE) {
			in.close();
			return ret;
		}

		if ((int)flen < fileLength) {
			fileLength = (int)flen;
		}
		
		ret = new byte[fileLength];
		
		// read fully 
		int offset = 0;
        int count = 0;
        while (offset < ret.length
               && (count = in.read(ret, offset, ret.length - offset)) >= 0) {
            offset += count;
        }

        // Ensure all the bytes have been read in
        if (offset < ret.length) {
            in.close();
            throw new IOException("Could not completely read first "+ fileLength + " bytes" + " of file " + f.getName());
        }
		in.close();
		return ret;
	}
	
	/**
	 * Method reads and returns full content of given file.
	 * 
	 * @param f the file to read
	 * @return array with read file bytes
	 */
	public static byte[] readFileFully(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		long fileLength = f.length();
		byte[] ret = new byte[(int)fileLength];

		// read fully 
		int offset = 0;
		int count = 0;
		while (offset < ret.length
				&& (count = in.read(ret, offset, ret.length - offset)) >= 0) {
			offset += count;
		}

		// Ensure all the bytes have been read in
		if (offset < ret.length) {
			in.close();
			throw new IOException("Could not completely read file " + f.getName());
		}
		in.close();
		return ret;
	}
	
	
	public static byte[] readZipEntry(ZipFile jar, ZipEntry fileEntry) throws IOException {
	   byte[] retArr=null;

	   // read class file lazily 
	   int capacity = 1000000;
	   byte [] buffer=null;
	   byte[] temp=null;
	   int res=0;
	   int i=0;
	   boolean redo=false;

	   InputStream is=null;
	   try {
		   // loop allows to double buffer size in case of big file
		   for (int j=0; j<3; j++) {
			   res=0;
			   redo=false;
			   is=jar.getInputStream(fileEntry);
			   buffer = new byte[capacity];
			   i=0;

			   while ((res=is.read()) != -1) {
				   buffer[i]=(byte)res;
				   ++i;

				   if (i == capacity) {
					   // class file happen to be fatter than the buffer, read it in a bigger buffer
					   redo=true;
					   capacity *= 2;
					   break;
				   }
			   }

			   if (!redo) {
				   break;
			   }
			   else {
				   is.close();
				   is=null;
			   }
		   }

		   if (redo) {
			   System.out.println("Size of class file too big " + fileEntry.getName());
		   }
		   else {
			   temp=new byte[i];
			   System.arraycopy(buffer, 0, temp, 0, i);
			   retArr=temp;
		   }
	   } catch (Exception e) {
	   } finally {
		   if (is != null) {
			   is.close();
		   }
	   }


	   return retArr;
	}
	
	/**
	 * Method reads all input stream into a byte array. Method assumes that bytes are Java class file content. 
	 * Supplied InputStream is closed after reading;
	 * 
	 * @param is
	 * @return byte array with data read from InputStream
	 * 
	 * @throws IOException
	 */
	static public byte[] readStreamFully(InputStream is) throws IOException {
		byte[] retArr=null;

		// read class file lazily 
	   int capacity = 1000000;
	   byte [] buffer=null;
	   byte[] temp=null;
	   int res=0;
	   int i=0;
	   buffer = new byte[capacity];
	   			   
	   while ((res=is.read()) != -1) {
		   buffer[i]=(byte)res;
		   ++i;
		   if (i == capacity) {
			   // unlikely huge class file
			   throw new IOException("Class file happen to be greater than allocated array size of 100 MB");
		   }
	   }
	   
	   // read bytes succesfully
	   temp=new byte[i];
	   System.arraycopy(buffer, 0, temp, 0, i);
	   retArr=temp;
	   is.close();
	   
	   return retArr;
	}
	
	static public boolean writeBytesToFile(String fileName, byte[] content) {
		boolean ret=false;
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(content);
			fos.close();
			ret=true;
		} 
		catch (java.io.FileNotFoundException fnfe) {
			LOG.error("FileNotFoundException : " + fnfe);
		}
		catch (java.io.IOException ioe) {
			LOG.error("IOException : " + ioe);
		}
		return ret;
	}


	static public void printSystemProperties(boolean logInfo) {
		String startMsg="******************\n" + "SYSTEM PROPERTIES:\n\n";

		if (logInfo) {
			LOG.info(startMsg);
		}
		else {
			System.out.println(startMsg);
		}

		Properties props = System.getProperties();
		Enumeration<Object> keys = props.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = (String) props.get(key);
			if (true == key.equals("line.separator")) {
				String msg = key + ": [";
				if (logInfo) {
					LOG.info(msg);
				}
				else {
					System.out.println(msg);
				}
				for (int i = 0; i < value.length(); i++) {
					if (value.charAt(i) == '\n') {
						String msg2 = "\\n";
						if (logInfo) {
							LOG.info(msg2);
						}
						else {
							System.out.println(msg2);
						}
					} 
					else if (value.charAt(i) == '\r') {
						String msg2 = "\\r";
						if (logInfo) {
							LOG.info(msg2);
						}
						else {
							System.out.println(msg2);
						}
					} 
				}
				String msg2 = "]";
				if (logInfo) {
					LOG.info(msg2);
				}
				else {
					System.out.println(msg2);
				}
			} 
			else {
				String msg = key + ": [" + value + "]";
				if (logInfo) {
					LOG.info(msg);
				}
				else {
					System.out.println(msg);
				}
			}
		}
	}
	
	/**
	 * Creates zip archive from the content of list of input files and returns value of Adler-32 checksum that could be 
	 * used to validate content of output zip archive
	 * 
	 * NOTE1: directory of output file should be present (be existing directory path)
	 * 
	 * @param inputFiles
	 * @param outputPath
	 * @return checksum of the output; -1 on failure
	 */
	static public long zipFiles(List<String> inputFiles, String outputPath) {
		long retVal=-1;

		try {
			File outFile=new File(outputPath);
			File outDir=new File(outFile.getParent());
			if (!outDir.exists()) {
				LOG.error("Output path to zip file is invalid: directory for zip file must exist. " + outputPath);
				return retVal;
			}	
				
			if (!outputPath.endsWith(".zip")) {
				outputPath += ".zip";
			}

			FileOutputStream fileOut= new FileOutputStream(outputPath);
			
			CheckedOutputStream checkedOut = new CheckedOutputStream(fileOut, new Adler32());
			ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(checkedOut));
			
			for (String inputFile : inputFiles) {
				if (inputFile == null) {
					continue;
				}
				File inputPathFile=new File(inputFile);
				
				if (!inputPathFile.exists()) {
					LOG.error("Not Found input file to be zipped: " + inputFile);
					zipOut.close();
					return retVal;
				}
					
				File inputParent=inputPathFile.getParentFile();
				String parentPath = inputParent.getPath();
				int pathDisplacement=parentPath.length()+1;
				FileInputStream fileIn=null;
				  
				int BUFFER = BUFFER_SIZE;
			    BufferedInputStream bufferedIn = null;
			    byte data[] = new byte[BUFFER];
			    int count;

			    String fileName = inputFile;
				if (DebugFlags.isInfoEnabled()) {
					LOG.info("Adding: " + fileName);
				}

				fileIn = new FileInputStream(inputFile);
				bufferedIn = new BufferedInputStream(fileIn, BUFFER);
				ZipEntry entry = new ZipEntry(fileName.substring(pathDisplacement));
				
				zipOut.putNextEntry(entry);
				while((count = bufferedIn.read(data, 0, BUFFER)) != -1) {
					zipOut.write(data, 0, count);
				}
				
		        bufferedIn.close();  			
			}
		
			zipOut.flush();
			zipOut.close();
			retVal=checkedOut.getChecksum().getValue();
			
		} catch (Exception e) {
			LOG.error(e);
		}
		return retVal;
	}
	
	/**
	 * Creates zip archive from the content of an array  of input File objects and returns value of Adler-32 checksum that could be 
	 * used to validate content of output zip archive
	 * 
	 * NOTE1: directory of output file should be present (be existing directory path)
	 * NOTE2: if any of File objects of array  does not exist, we do not do zipping
	 * 
	 * @param fileArray 
	 * @param outputPath
	 * 
	 * @return checksum of the output; -1 on failure
	 */
	static public long zipFileArray(File[] fileArray, String outputPath) {
		long retVal=-1;
		
		try {
			File outFile = new File(outputPath);
			File outDir  = new File(outFile.getParent());
			
			if (!outDir.exists()) {
				LOG.error("Output path to zip file is invalid: directory for zip file must exist. " + outputPath);
				return retVal;
			}	
				
			if (!outputPath.endsWith(".zip")) {
				outputPath += ".zip";
			}

			FileOutputStream fileOut = new FileOutputStream(outputPath);
			
			CheckedOutputStream checkedOut = new CheckedOutputStream(fileOut, new Adler32());
			ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(checkedOut));
			
			for (int i = 0; i < fileArray.length; i++) {
				if (fileArray[i] == null) {
					continue;
				}
				
				File inputPathFile = fileArray[i];
				String inputFile = inputPathFile.getPath();
				
				if (!inputPathFile.exists()) {
					LOG.error("Not Found input file to be zipped: " + inputFile);
					zipOut.close();
					return retVal;
				}
					
				File inputParent=inputPathFile.getParentFile();
				String parentPath = inputParent.getPath();
				int pathDisplacement=parentPath.length()+1;
				FileInputStream fileIn=null;
				  
				int BUFFER = BUFFER_SIZE;
			    BufferedInputStream bufferedIn = null;
			    byte data[] = new byte[BUFFER];
			    int count;

			    String fileName = inputFile;
				if (DebugFlags.isInfoEnabled()) {
					LOG.info("Adding: " + fileName);
				}

				fileIn = new FileInputStream(inputFile);
				bufferedIn = new BufferedInputStream(fileIn, BUFFER);
				ZipEntry entry = new ZipEntry(fileName.substring(pathDisplacement));
				
				zipOut.putNextEntry(entry);
				while((count = bufferedIn.read(data, 0, BUFFER)) != -1) {
					zipOut.write(data, 0, count);
				}
				
		        bufferedIn.close();  			
			}
		
			zipOut.flush();
			zipOut.close();
			retVal=checkedOut.getChecksum().getValue();
			
		} catch (Exception e) {
			LOG.error(e, e);
		}
		return retVal;
	}
	
	
	/**
	 * Method puts content of given zip entry into supplied path. 
	 * Supplied entry name may have either \ or / file separator charachters;
	 * in output to file name only one type of these characters will be kept.
	 * 
	 * @param zipName
	 * @param entryName
	 * @param outPath
	 */
	static public void extractEntry(String zipName, String entryName, String outPath) {
		try {
			boolean useSlash=true;
			if (entryName.contains("\\")) {
				useSlash=false;
			}
			ZipInputStream zipin=new ZipInputStream(new FileInputStream(zipName));
			try {
			
			ZipEntry zipEntry=zipin.getNextEntry();
			while (zipEntry != null) {
				String nextEntryName=zipEntry.getName();
				if (useSlash) {
					nextEntryName = nextEntryName.replace('\\', '/');
				}
				else {
					nextEntryName = nextEntryName.replace('/', '\\');
				}
				if (nextEntryName.equals(entryName)) {
					// found match
					break;
				}
				zipEntry=zipin.getNextEntry();
			}
			
			if (zipEntry != null) {
				OutputStream outStream = new FileOutputStream(outPath);
				try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = zipin.read(buf)) > 0){
					outStream.write(buf, 0, len);
				}
				} finally {
				outStream.close();
				}
			}
			
			} finally {
			zipin.close();
			}
			
		} catch (IOException e) {
			LOG.error(e);
		}
	}
	
	/**
	 * Method adds all class entries of given zip file to the supplied list
	 * 
	 * @param zipFile
	 * @param entries
	 */
	static public void listClassEntries(String zipFile, List<String> entries) {
		try {
			ZipInputStream inStream=new ZipInputStream(new FileInputStream(zipFile));
				
			ZipEntry zipEntry=inStream.getNextEntry();
			while (zipEntry != null) {
				String nextEntryName=zipEntry.getName();
				if (nextEntryName.endsWith(".class")) {
					String entry=nextEntryName.substring(0,nextEntryName.length()-".class".length()).replace('\\', '/');
					entries.add(entry);
				}
				zipEntry=inStream.getNextEntry();
			}
			inStream.close();
		} catch (IOException e) {
			LOG.error(e);
		}
	}
	
	/**
	 * Method writes input string value into input file path. Any existing content is destroyed.
	 * If supplied file path does not exist, it will be created.
	 * 
	 * @param outFile output file
	 * @param content content to be output
	 * @return whether write has been done or not
	 */
	  static public boolean writeStringToFile(File outFile, String content) {
		  boolean retVal=true;

		  BufferedWriter buffOut = null;
		  try {
			  // write out entries
			  buffOut = new BufferedWriter(new FileWriter(outFile));

			  buffOut.write(content);
			  buffOut.newLine();
		  } 
		  catch (FileNotFoundException e) {
			  retVal = false;
			  LOG.error(e);
		  }
		  catch (IOException e) {
			  retVal = false;
			  LOG.error(e);
		  }
		  finally {
			  try {
				  if (buffOut != null) {
					  buffOut.close();
				  }
			  } 
			  catch (IOException ioe) {
				  LOG.error(ioe);
			  }
		  }

		  return retVal;						
	}
	  
	static public String longestString(List<String> strings) {
		String longest="";
		int longestLen=0;
		for (String str : strings) {
			int next=str.length();
			if (next > longestLen) {
				longest=str;
				longestLen=longest.length();
			}
		}
		return longest;
	}

	  
	  /**
	   * Method writes list of strings (lines) of input file. Any existing content is destroyed.
	   * If supplied file path does not exist, it will be created.
	   * 
	   * @param outFile output file
	   * @param lines content to be output
	   * @return whether write has been done or not
	   */
		  static public boolean writeLinesToFile(File outFile, List<String> lines) {
			  boolean retVal=true;

			  BufferedWriter buffOut = null;
			  try {
				  // write out entries
				  buffOut = new BufferedWriter(new FileWriter(outFile));

				  for (String line : lines) {
					  buffOut.write(line);

					  buffOut.newLine();
				  }
			  } 
			  catch (FileNotFoundException e) {
				  retVal = false;
				  LOG.error(e);
			  }
			  catch (IOException e) {
				  retVal = false;
				  LOG.error(e);
			  }
			  finally {
				  try {
					  if (buffOut != null) {
						  buffOut.close();
					  }
				  } 
				  catch (IOException ioe) {
					  LOG.error(ioe);
				  }
			  }

			  return retVal;						
		}

	  
		  static public void writeBytes(String fPath, byte [] content) {
			  FileOutputStream fOut=null;
			  try {
				  fOut = new FileOutputStream(fPath);  
				  fOut.write(content);
				  fOut.flush();
			  }
			  catch (Exception e) {
				  LOG.error(e, e);
			  }
			  finally {
				  if (fOut != null) {
					  try {
						  fOut.close();
					  } catch (Exception e) {
					  }
				  }
			  }
		  }
		  
		  /**
		   * Method finds class file inside of jars on hard drive; the order of search is:
		   * 	first entries of projects; 	important: here it is not enough to check existence of class entry inside of jar
		   * 							 						it can exist with 0 content length only at this level, while for a list criterion this is not exclusion
		   *  							and actual class is inside of another jar. In this case we have to check length of entry  						
		   * 	second classpath;
		   * 	
		   *
		   * @param entryName class name;
		   * @param jarPaths module or function jar paths;
		   * @param backgroundJarsDir background jars directory, also used as project base directory path;
		   * @param classPath project classpath;
		   * @param extraClasspath project extra classpath;
		   * @param installs comma separated path=pathname; pathname is the installation directory for an app server, 
		   * 		used for  locating class files for functions (not modules)
		   * @return MD5 signature of the class file, or null if not found
		   */
		  static public String findClassChecksum(String entryName, String[] jarPaths, String backgroundJarsDir, String classPath, 
				  String extraClasspath, String installs) {	
			  String retVal=null;
			  
			  if (jarPaths != null) {
				  for (String currentJar : jarPaths) {

					  if (currentJar.endsWith("RaceCatcher.jar")) {
						  continue;
					  }
					  if (currentJar.equals("unavailable")) {
						  continue;
					  }
					  if (currentJar.equals(".")) {
						  String classFilePath = backgroundJarsDir + File.separator + entryName.replace(".", File.separator) + ".class";
						  File classFile = new File(classFilePath);
						  if (classFile.exists()) {
							  try {
								  return md5Bytes(readFileBytes(classFile));
							  } catch (Exception e) {
								  LOG.error(e, e);
							  }
						  }
						  continue;
					  }

					  // 1.check existence of class file by listing project jars, but first check project directory
					  retVal=findClassInJarPath(entryName + ".class",currentJar,backgroundJarsDir);
					  if (retVal != null) {
						  break;
					  }

					  // 2.if entry does not contain '.' character then it is Javac byte code entry, 
					  //look into a forth level up directory, and list *classes/* directories
					  if (retVal == null && (!entryName.contains("."))) {
						  File currentJarFile = new File(currentJar);
						  File javaHome = null;
						  File targetParentDir = currentJarFile.getParentFile();

						  if (targetParentDir != null) {
							  // we expect to have targetParentDir a path ending with "webapps"
							  File parentFile = targetParentDir.getParentFile();
							  File[] results = parentFile.listFiles();
							  for (File result : results) {
								  if (result.isDirectory() && result.getName().endsWith("webapps")) {

									  List<File> directories = new ArrayList<File>();
									  FileUtils2.collectDirectories(result, directories);
									  for (File dir : directories) {

										  
										  String dirPath = dir.getPath();
										  if (dirPath.contains("WEB-INF") && dirPath.endsWith("classes")) {
											  String filePath = dirPath + File.separator +  entryName + ".class";
											  File classFile = new File(filePath);
											  if (classFile.exists()) {
												  try {
													  return md5Bytes(readFileBytes(classFile));
												  } catch (Exception e) {
													  LOG.error(e, e);
												  }
											  }
										  }
									  }
								  }
							  }
						  }
					  }
				  }			  			  
			  }
			  
			  // 2....then in classpath captured in project creation
			  if (retVal == null && classPath != null) {
				  String [] classPathJars=classPath.split(File.pathSeparator);
				  for (String cpJar : classPathJars) {
					  retVal=findClassInJarPath(entryName + ".class",cpJar,null);
					  if (retVal != null) {
						  break;
					  }
				  }
			  }
			  
			  // 3.then in extra classpath 
			  if (retVal == null && extraClasspath != null) {
				  String [] extraClasspathJars=extraClasspath.split(File.pathSeparator);
				  for (String extraCp : extraClasspathJars) {
					  retVal=findClassInJarPath(entryName + ".class",extraCp,null);
					  if (retVal != null) {
						  break;
					  }
				  }
			  }
			  
			  // 3.then in lib/ or root of base directory
			  if (retVal == null && (!backgroundJarsDir.equals("unavailable"))) {
				  File bDirFile = new File(backgroundJarsDir);
				  if (backgroundJarsDir.endsWith("bin")) {
					  bDirFile = bDirFile.getParentFile();
				  }
				  File[] directories = bDirFile.listFiles();
				  if (directories != null) {
					  search:
					  for (int i=0; i < directories.length; i++) {
						  File curDir = directories[i];
						  if (curDir.isDirectory()) {
							  List<File> dirs = new ArrayList<File>();
							  FileUtils2.collectDirectories(curDir, dirs);
							  
							  for (File d : dirs) {
								  File [] jars = d.listFiles();
								  for (File jarFile : jars) {
									  if (!jarFile.isDirectory()) {
										  String jarPath = jarFile.getPath();
										  if (jarPath.endsWith(".jar") || jarPath.endsWith(".war")) {
											  retVal=findClassInJarPath(entryName + ".class",jarPath,null);
											  if (retVal != null) {
												  break search;
											  }
										  }
									  }
								  }
							  }
						  }
					  }
				  }
			  }
			  
			  // 3.still, if retVal is null, take a look at project web application
			  if (retVal == null && (!backgroundJarsDir.equals("unavailable"))) {
				  String filePath = backgroundJarsDir + File.separator + "webapps";
				  File webApps = new File(filePath);
				  
				  if (webApps.exists() && webApps.isDirectory()) {
					  List<File> directories = new ArrayList<File>();
					  FileUtils2.collectDirectories(webApps, directories);

					  search:
					  for (File dir : directories) {
						  File [] files = dir.listFiles();

						  for (File f : files) {
							  if (!f.isDirectory()) {
								  String fPath = f.getPath();
								  if (fPath.endsWith(".class")) {
									  if (fPath.contains(WEB_INF_CLASSES_PREFIX)) {
										  fPath = fPath.substring(fPath.indexOf(WEB_INF_CLASSES_PREFIX) + WEB_INF_CLASSES_PREFIX.length(), fPath.length() - ".class".length());
										  if (fPath.replace(File.separatorChar, '.').equals(entryName)) {
											  // found class
											  try {
												  retVal=md5Bytes(readFileBytes(f));
											  } catch (Exception e) {
												  LOG.error("Failed to get md5 of class file. " + e);
											  }
											  break search;
										  }
									  }
								  }
								  else if (fPath.endsWith(".war") || fPath.endsWith(".jar")) {
									  retVal=findClassInJarPath(entryName + ".class",fPath,null);
									  if (retVal != null) {
										  break search;
									  }
								  }
							  }
						  }
					  }
				  }
			  }
			  
			  // 4.still, if retVal is null go the folders in  
			  //   installs=18496=/opt/IBM/WebSphere/AppServer, and look in lib/
			  if (retVal == null && installs != null) {
				  String [] installFolders=installs.split(",");
				  for (String inst : installFolders) {
					  String [] instParts=inst.split("=");
					  if (instParts.length == 2) {
						  File installDir=new File(instParts[1]);
						  String fPath = installDir + File.separator + "lib";
						  File libDir = new File(fPath);
						  if (libDir.exists()) {
							  retVal=findClassInJars(libDir,entryName,backgroundJarsDir);
							  if (retVal != null) {
								  break;
							  }
						  }
					  }
				  }
			  }
			  
			  return retVal;
		  }
		  
		  /**
		   * Method copies class files from from inside of jars on hard drive; the order of search is:
		   * 	first entries of projects; 	important: here it is not enough to check existence of class entry inside of jar
		   * 							 						it can exist with 0 content length only at this level, while for a list criterion this is not exclusion
		   *  							and actual class is inside of another jar. In this case we have to check length of entry  						
		   * 	second classpath;
		   * 	
		   * @param projectParentDir directory where copying is done
		   * @param entryName class name;
		   * @param jarPaths module or function jar paths;
		   * @param backgroundJarsDir background jars directory, also used as project base directory path;
		   * @param classPath project classpath;
		   * @param extraClasspath project extra classpath;
		   * @param installs comma separated path=pathname; pathname is the installation directory for an app server, 
		   * 		used for  locating class files for functions (not modules)
		   * 
		   * @return whether or not a class entry is copied
		   */
		  static public boolean copyClassFile(String projectParentDir, String entryName, String[] jarPaths, String backgroundJarsDir, String classPath, 
				  String extraClasspath, String installs, boolean changePermissionsForDirectories) {	
			  boolean retVal=false;
			  
			  // NOTE: if no destination directory is supplied, return false
			  if (projectParentDir == null) {
				  return false;
			  }

			  if (jarPaths != null) {
				  for (String currentJar : jarPaths) {

					  if (currentJar.endsWith("RaceCatcher.jar")) {
						  continue;
					  }

					  if (currentJar.equals("unavailable")) {
						  continue;
					  }

					  if (currentJar.equals(".")) {
						  String classFilePath = backgroundJarsDir + File.separator + entryName.replace(".", File.separator) + ".class";
						  File classFile = new File(classFilePath);
						  if (classFile.exists()) {
							  String relativeFilePath = entryName.replace('.', File.separatorChar);
							  relativeFilePath += ".class";
							  File destinationFile = new File(projectParentDir + File.separator + relativeFilePath);
							  try {
								  copyFile(classFile, destinationFile);
								  return true;
							  } catch (Exception e) {
								  LOG.error(e, e);
							  }
						  }
						  continue;
					  }

					  // 1.check existence of class file by listing project jars, but first check project directory
					  retVal=copyClassFromJarPath(projectParentDir,entryName + ".class",currentJar,backgroundJarsDir, changePermissionsForDirectories);
					  if (retVal) {
						  break;
					  }

					  // 2.if entry does not contain '.' character then it is Javac byte code entry, 
					  //look into a forth level up directory, and list *classes/* directories
					  if (!retVal && (!entryName.contains("."))) {
						  File currentJarFile = new File(currentJar);
						  File javaHome = null;
						  File targetParentDir = currentJarFile.getParentFile();

						  if (targetParentDir != null) {
							  // we expect to have targetParentDir a path ending with "webapps"
							  File parentFile = targetParentDir.getParentFile();
							  File[] results = parentFile.listFiles();
							  for (File result : results) {
								  if (result.isDirectory() && result.getName().endsWith("webapps")) {

									  List<File> directories = new ArrayList<File>();
									  FileUtils2.collectDirectories(result, directories);
									  for (File dir : directories) {


										  String dirPath = dir.getPath();
										  if (dirPath.contains("WEB-INF") && dirPath.endsWith("classes")) {
											  String filePath = dirPath + File.separator +  entryName + ".class";
											  File classFile = new File(filePath);
											  if (classFile.exists()) {

												  // copy class to project parent directory
												  File destinationFile = new File(projectParentDir + File.separator + entryName + ".class");
												  try {
													  copyFile(classFile, destinationFile);
													  return true;
												  } catch (Exception e) {
													  LOG.error(e, e);
												  }
											  }
										  }
									  }
								  }
							  }
						  }
					  }
				  }			  			  
			  }
			  
			  // 2....then in classpath captured in project creation
			  if (!retVal && classPath != null) {
				  String [] classPathJars=classPath.split(File.pathSeparator);
				  for (String cpJar : classPathJars) {
					  retVal=copyClassFromJarPath(projectParentDir,entryName + ".class",cpJar,null,changePermissionsForDirectories);
					  if (retVal) {
						  break;
					  }
				  }
			  }

			  // 3.then in extra classpath 
			  if (!retVal && extraClasspath != null) {
				  String [] classPathJars=extraClasspath.split(File.pathSeparator);
				  for (String cpJar : classPathJars) {
					  retVal=copyClassFromJarPath(projectParentDir,entryName + ".class",cpJar,null,changePermissionsForDirectories);
					  if (retVal) {
						  break;
					  }
				  }
			  }
			  
			  // 3.then in lib/ or root of base directory
			  if (!retVal && (!backgroundJarsDir.equals("unavailable"))) {
				  File bDirFile = new File(backgroundJarsDir);
				  if (backgroundJarsDir.endsWith("bin")) {
					  bDirFile = bDirFile.getParentFile();
				  }
				  File[] directories = bDirFile.listFiles();
				  if (directories != null) {
					  search:
					  for (int i=0; i < directories.length; i++) {
						  File curDir = directories[i];
						  if (curDir.isDirectory()) {
							  List<File> dirs = new ArrayList<File>();
							  FileUtils2.collectDirectories(curDir, dirs);
							  
							  for (File d : dirs) {
								  File [] jars = d.listFiles();
								  for (File jarFile : jars) {
									  if (!jarFile.isDirectory()) {
										  String jarPath = jarFile.getPath();
										  if (jarPath.endsWith(".jar") || jarPath.endsWith(".war")) {
											  retVal=copyClassFromJarPath(projectParentDir,entryName + ".class",jarPath,null,changePermissionsForDirectories);
											  if (retVal) {
												  break search;
											  }
										  }
									  }
								  }
							  }
						  }
					  }
				  }
			  }
			  
			  // 3.still, if retVal is false, take a look at web application deployment
			  if (!retVal && (!backgroundJarsDir.equals("unavailable"))) {
				  String filePath = backgroundJarsDir + File.separator + "webapps";
				  File webApps = new File(filePath);
				  
				  if (webApps.exists() && webApps.isDirectory()) {
					  List<File> directories = new ArrayList<File>();
					  FileUtils2.collectDirectories(webApps, directories);

					  search:
					  for (File dir : directories) {
						  File [] files = dir.listFiles();

						  for (File f : files) {
							  if (!f.isDirectory()) {
								  String fPath = f.getPath();
								  if (fPath.endsWith(".class")) {
									  if (fPath.contains(WEB_INF_CLASSES_PREFIX)) {
										  fPath = fPath.substring(fPath.indexOf(WEB_INF_CLASSES_PREFIX) + WEB_INF_CLASSES_PREFIX.length(), fPath.length() - ".class".length());										  
										  if (fPath.replace(File.separatorChar, '.').equals(entryName)) {
											  // found class
											  File destinationFile = new File(projectParentDir + File.separator + fPath + ".class");
											  try {
												  copyFile(f, destinationFile);
												  retVal=true;
											  }
											  catch (Exception e) {
											    LOG.error("Failed to copy class file to project dir " + e);
											  }
											  break search;
										  }
									  }
								  }
								  else if (fPath.endsWith(".war") || fPath.endsWith(".jar")) {
									  retVal=copyClassFromJarPath(projectParentDir,entryName + ".class",fPath,null,changePermissionsForDirectories);
									  if (retVal) {
										  break search;
									  }
								  }
							  }
						  }
					  }
				  }
			  }
			  
			  // 4.still, if retVal is false go the folders in  
			  //   installs=18496=/opt/IBM/WebSphere/AppServer, and look in lib/
			  if (!retVal && installs != null) {
				  String [] installFolders=installs.split(",");
				  for (String inst : installFolders) {
					  String [] instParts=inst.split("=");
					  if (instParts.length == 2) {
						  File installDir=new File(instParts[1]);
						  String fPath = installDir + File.separator + "lib";
						  File libDir = new File(fPath);
						  if (libDir.exists()) {
							  retVal=copyClassFromJars(libDir,projectParentDir,entryName,backgroundJarsDir,changePermissionsForDirectories);
							  if (retVal) {
								  break;
							  }
						  }
					  }
				  }
			  }
			  
			  return retVal;
		  }
		 
		  
		  /**
		   * Methods tries to locate entry inside of jar files contained within a directory
		   * 
		   * @param searchDir directory to look into
		   * @param entryName entry inside jar file to determine the jar file
		   * @param backgroundJarsDir directory used to resolve relative jar paths
		   * 
		   * @return MD5 signature of the class file
		   */
		  static private String findClassInJars(File searchDir, String entryName, String backgroundJarsDir) {
			  String retVal=null;
			  
			  File [] jars = searchDir.listFiles();
			  
			  for (File jarFile : jars) {
				  if (!jarFile.isFile()) {
					  continue;
				  }
				  
				  String jarPath = jarFile.getPath();
     			  if (!jarPath.endsWith(".jar") && (!jarPath.endsWith(".zip"))) {
					  continue;
				  }
				  
				  retVal=findClassInJarPath(entryName + ".class",jarPath,backgroundJarsDir);
				  if (retVal == null) {
					  continue;
				  }
				  else {
					  break;
				  }
			  }
			  
			  return retVal;
		  }
		  
		  /**
		   * Methods tries to copy entry from inside of jar files contained within a directory
		   * 
		   * @param searchDir directory to look into
		   * @param destinationDirPath where to put the class file;
		   * @param entryName entry inside jar file to determine the jar file
		   * @param backgroundJarsDir directory used to resolve relative jar paths
		   * 
		   * @return whether or not the class file is copied
		   */
		  static private boolean copyClassFromJars(File searchDir, String destinationDirPath, String entryName, String backgroundJarsDir, boolean changePermissionsForDirectories) {
			  boolean retVal=false;

			  File [] jars = searchDir.listFiles();

			  for (File jarFile : jars) {
				  if (!jarFile.isFile()) {
					  continue;
				  }

				  String jarPath = jarFile.getPath();
				  if (!jarPath.endsWith(".jar") && (!jarPath.endsWith(".zip"))) {
					  continue;
				  }

				  retVal=copyClassFromJarPath(destinationDirPath,entryName + ".class",jarPath,backgroundJarsDir,changePermissionsForDirectories);
				  if (retVal) {
					  break;
				  }
			  }

			  return retVal;
		  }
		  
		  static public String stripTrailingSegments(String jarPath) {
				// drop the last seven underscore-separated segments
				StringBuilder builderSb = new StringBuilder();
				
				String [] parts=jarPath.split("_");
				for (int i=0; i<parts.length-7; i++) {
					if (i > 0) {
						builderSb.append("_");
					}
					builderSb.append(parts[i]);
				}
				
				return builderSb.toString();
			}
		  
		  /**
		   * Method returns MD5 signature of the class file inside of jar/zip file on the drive
		   * 
		   * @param entryName class name to be looked for
		   * @param jarPath abosolute path to jar file that should contain the class
		   * @param backgroundJarsDir if class not found by given jar path, this is the path of the directory from where classes could be located 
		   * 
		   * @return MD5 signature of the class file
		   */
		   static private String findClassInJarPath(String entryName, String jarPath, String backgroundJarsDir) {
			   String retVal=null;

			   String foundClassPath=null;
			   ZipFile jar=null;
			   try {
				   try {
					   try {
						   if (!jarPath.endsWith(".jar") && !jarPath.endsWith(".war") && !jarPath.endsWith(".zip")) {
							   File fl=new File(jarPath);
							   if (fl.exists()) {
								   if (fl.isDirectory()) {
									   String relativeFilePath = entryName.substring(0,entryName.indexOf(".class")).replace('.', File.separatorChar);
									   relativeFilePath += ".class";
									   String absoluteClassPath=jarPath + File.separatorChar +  relativeFilePath;
									   File md5File=new File(absoluteClassPath);
									   if (md5File.exists()) {
										   byte [] fileBytes=FileUtils.readFileBytes(md5File);
										   retVal = FileUtils.md5Bytes(fileBytes);
									   }
								   }
								   else if (jarPath.endsWith(".class")) {
									   String relativeFilePath = entryName.substring(0,entryName.indexOf(".class")).replace('.', File.separatorChar);
									   relativeFilePath += ".class";
									   String absoluteClassPath=jarPath;
									   if (absoluteClassPath.substring(absoluteClassPath.length()-entryName.length()).equals(relativeFilePath)) {
										   byte [] fileBytes=FileUtils.readFileBytes(fl);
										   retVal = FileUtils.md5Bytes(fileBytes);
									   }
								   }
							   }
							   return retVal;
						   }

						   if (jarPath.startsWith(".")) {
							   if (backgroundJarsDir != null) {
								   jar=new ZipFile(backgroundJarsDir + File.separator + jarPath.substring(1));
							   }
						   }
						   else {
							   jar=new ZipFile(jarPath);
						   }
					   } catch (ZipException ze) {
						   // try to create using supplied jars directory
						   if (backgroundJarsDir == null) {
							   return retVal;
						   }
						   else {
							   // try to open zip from the background jars directory
							   File fl=new File(backgroundJarsDir + File.separator + jarPath);
							   if (fl.exists()) {
								   jar=new ZipFile(fl);
							   }
						   }
					   } catch (FileNotFoundException fe) {
						   if (backgroundJarsDir == null) {
							   return retVal;
						   }
						   else {
							   jar=new ZipFile(backgroundJarsDir + File.separator + jarPath);
						   }
					   } catch (Exception e) {
						   return retVal;
					   }

					   if (null == jar) {
						   return retVal;
					   }

					   Enumeration<?> entries = jar.entries();

					   while (entries.hasMoreElements()) {
						   ZipEntry entry = (ZipEntry) entries.nextElement();

						   if (entry.isDirectory()) {
							   continue;
						   }

						   String entryPath = entry.getName();				

						   if (entryPath.endsWith(".class")) {
							   if (entryPath.startsWith("WEB-INF/classes/")) {
								   entryPath = entryPath.substring("WEB-INF/classes/".length());
							   }
							   if (entryPath.replace('/','.').equals(entryName)) {
								   foundClassPath=entryName;
							   }

							   if (null != foundClassPath) {
								   // NOTE
								   // 1. only the first occurrence is recorded
								   // 2. in case of no match foundClassPath remains null

								   byte[] buff = new byte[1024];						
								   BufferedInputStream in = null;
								   ByteArrayOutputStream out = null;
								   try {
									   in = new BufferedInputStream(jar.getInputStream(entry));
									   out = new ByteArrayOutputStream();

									   for (int bytesRead = 0; (bytesRead = in.read(buff, 0, 1024)) != -1 ;) {
										   out.write(buff,0,bytesRead);
									   }
									   byte[] fileBytes = out.toByteArray();
									   retVal = FileUtils.md5Bytes(fileBytes);
									   break;
								   }
								   finally {
									   if (null != in) {
										   in.close();
										   in = null;
									   }
									   if (null != out) {
										   out.close();
										   out = null;
									   }
								   } // try -> finally block
							   } // if (null != foundClassPath) [if we have found the class inside of this jar]
						   } // if (entryPath.endsWith(".class"))
						   // if it is a jar inside of a jar
						   else if (entryPath.endsWith(".jar") || entryPath.endsWith(".zip") || entryPath.endsWith(".war")) {
							   String ret = findClassInZipEntry(entryName, jar, entry);
							   if (null != ret) {
								   retVal=ret;
								   break;
							   }
						   }
					   } // while (entries.hasMoreElements())					
				   }
				   catch (Exception e) {
					   LOG.error("getMd5FromProjectClass " + e.toString(), e);
				   } // try -> catch block
			   } // try -> finally block
			   finally {
				   if (null != jar) {
					   try {
						   jar.close();
						   jar = null;
					   } catch (Exception e) {
					   }
				   }
			   }

			   return retVal;
		   }
		  
		  /**
		   * Method copies class file from inside of jar/zip file on the drive to parent directory of destination path
		   * 
		   * @param destinationPath destination directory; NOTE: if output path does not exist it will be created
		   * @param entryName class name to be copied
		   * @param jarPath abosolute path to jar file that should contain the class
		   * @param backgroundJarsDir if class not found by given jar path, this is the path of the directory from where classes could be located 
		   * 
		   * @return boolean, whether the class file is copied or not
		   */
		   static private boolean copyClassFromJarPath(String destinationPath, String entryName, String jarPath, String backgroundJarsDir, boolean changePermissionsForDirectories) {
			   boolean retVal=false;

			   String foundClassPath=null;
			   ZipFile jar=null;
			   try {
				   try {
					   try {
						   if (!jarPath.endsWith(".jar") && !jarPath.endsWith(".war") && !jarPath.endsWith(".zip")) {
							   File fl=new File(jarPath);
							   // if a directory or a single class file supplied
							   if (fl.exists()) {
								   if (fl.isDirectory()) {
									   String relativeFilePath = entryName.substring(0,entryName.indexOf(".class")).replace('.', File.separatorChar);
									   relativeFilePath += ".class";
									   String absoluteClassPath=jarPath + File.separatorChar +  relativeFilePath;
									   File md5File=new File(absoluteClassPath);
									   if (md5File.exists()) {
										   String absoluteTargetPath=destinationPath + File.separator + relativeFilePath;
										   // copy file to destination path
										   File destinationFile = new File(absoluteTargetPath);
										   
										   FileUtils.copyFile(md5File, destinationFile);
										   retVal=true;
									   }
								   }
								   else if (jarPath.endsWith(".class")) {
									   String relativeFilePath = entryName.substring(0,entryName.indexOf(".class")).replace('.', File.separatorChar);
									   relativeFilePath += ".class";
									   String absoluteClassPath=jarPath;
									   if (absoluteClassPath.substring(absoluteClassPath.length()-entryName.length()).equals(relativeFilePath)) {
										   String absoluteTargetPath=destinationPath + File.separator + relativeFilePath;
										   // copy file to destination path
										   File destinationFile = new File(absoluteTargetPath);
										   
										   FileUtils.copyFile(fl, destinationFile);
										   retVal=true;
									   }
								   }
							   }
							   return retVal;
						   }

						   if (jarPath.startsWith(".")) {
							   if (backgroundJarsDir != null) {
								   jar=new ZipFile(backgroundJarsDir + File.separator + jarPath.substring(1));
							   }
						   }
						   else {
							   jar=new ZipFile(jarPath);
						   }
					   } catch (ZipException ze) {
						   // try to create using supplied jars directory
						   if (backgroundJarsDir == null) {
							   return retVal;
						   }
						   else {
							   // try to open zip from the background jars directory
							   File fl=new File(backgroundJarsDir + File.separator + jarPath);
							   if (fl.exists()) {
								   jar=new ZipFile(fl);
							   }
						   }
					   } catch (FileNotFoundException fe) {
						   if (backgroundJarsDir == null) {
							   return retVal;
						   }
						   else {
							   jar=new ZipFile(backgroundJarsDir + File.separator + jarPath);
						   }
					   } catch (Exception e) {
						   return retVal;
					   }

					   if (null == jar) {
						   return retVal;
					   }

					   Enumeration<?> entries = jar.entries();
					   String classPath=null;
					   File outputDir=null;

					   while (entries.hasMoreElements()) {
						   ZipEntry entry = (ZipEntry) entries.nextElement();

						   if (entry.isDirectory()) {
							   continue;
						   }

						   String entryPath = entry.getName();	

						   if (entryPath.endsWith(".class")) {
							   if (entryPath.startsWith("WEB-INF/classes/")) {
								   entryPath = entryPath.substring("WEB-INF/classes/".length());
							   }

							   entryPath = entryPath.replace('/','.');
							   if (entryPath.endsWith(entryName)) {
								   foundClassPath=entryName;
							   }

							   if (null != foundClassPath) {
								   // NOTE
								   // 1. only the first occurrence is recorded
								   // 2. in case of no match foundClassPath remains null
								   classPath = entryName.substring(0,entryName.length() - ".class".length());				
								   String packagePath=DebugFlags.packageDirOf(classPath);
								   String dirPath=destinationPath + File.separator + packagePath.replace('.',File.separatorChar);
								   // create the class parent directory
								   File dir = new File(dirPath);
								   if (!dir.exists()) {
									   dir.mkdirs();
									   if (changePermissionsForDirectories) {
										   dir.setWritable(true, false);
									   }
								   }
								   
								   byte[] buff = new byte[1024];						
								   BufferedInputStream in = null;
								   FileOutputStream out=null;
								   try {
									   in = new BufferedInputStream(jar.getInputStream(entry));
									   // write output into the file
									   
									   out = new FileOutputStream(destinationPath + File.separator + classPath.replace('.',File.separatorChar) + ".class");						   
									   BufferedOutputStream bufferedOut = new BufferedOutputStream(out, buff.length);
									   for (int bytesRead = 0; (bytesRead = in.read(buff, 0, 1024)) != -1 ;) {
										   bufferedOut.write(buff,0,bytesRead);
									   }
									   bufferedOut.flush();
									   bufferedOut.close();
								   }
								   finally {
									   if (null != in) {
										   in.close();
										   in = null;
									   }
									   if (null != out) {
										   out.close();
										   out = null;
									   }
								   } // try -> finally block
								   retVal=true;
								   break;
							   } // if (null != foundClassPath) [if we have found the class inside of this jar]
						   } // if (entryPath.endsWith(".class"))
						   // if it is a jar inside of a jar
						   else if (entryPath.endsWith(".jar") || entryPath.endsWith(".zip") || entryPath.endsWith(".war")) {
							   retVal=copyClassFromZipEntry(destinationPath, entryName, jar, entry, changePermissionsForDirectories);
							   if (retVal) {
								   break;
							   }
						   }
					   } // while (entries.hasMoreElements())					
				   }
				   catch (Exception e) {
					   LOG.error("copyFromJarFile " + e.toString(), e);
				   } // try -> catch block
			   } // try -> finally block
			   finally {
				   if (null != jar) {
					   try {
						   jar.close();
						   jar = null;
					   } catch (Exception e) {
					   }
				   }
			   }

			   return retVal;
		   }
		  
		   
		   /**
		    * Method returns MD5 signature of the class file inside of a zip entry (a Java jar or zip file residing within
		    * a zip archive file - e.g. war file).
		    * 
		    * @param entryName class name to be looked for
		    * @param jar zip archive object
		    * @param entry matching zipentry object for a nested jar/zip file - jar/zip below has this entry inside of jar/zip
		    * 
		    * @return MD5 signature of the class file
		    */
		   static private String findClassInZipEntry(String entryName, ZipFile jar, ZipEntry entry) {
			   final int BUFF_SIZE = 1024;
			   String retVal=null;
			   ZipInputStream zipIn = null;
			   ByteArrayOutputStream out;
			   out=null;

			   try {
				   // create a zip entry wrapper around this entry
				   zipIn = new ZipInputStream(jar.getInputStream(entry));
				   // start unzipping; the first entry is skipped
				   zipIn.getNextEntry();
				   ZipEntry zipEntry=zipIn.getNextEntry();
				   while (zipEntry != null) {
					   String entryPath = zipEntry.getName();

					   if (zipEntry.isDirectory()) {
						   zipEntry=zipIn.getNextEntry();
						   continue;
					   }

					   if (entryPath.endsWith(".class")) {
						   entryPath = entryPath.replace('/','.');
						   if (entryPath.equals(entryName)) {

							   out = new ByteArrayOutputStream();
							   byte[] buff = new byte[BUFF_SIZE];	

							   // copy class file into the buffer
							   for (int bytesRead = 0; (bytesRead = zipIn.read(buff, 0, 1024)) != -1 ;) {
								   out.write(buff,0,bytesRead);
							   }	

							   // NOTE basically
							   // 1. only one match is expected
							   // 2. no need to reset ByteArrayOutputStream

							   byte[] fileBytes = out.toByteArray();
							   out.close();	
							   out=null;
							   retVal = FileUtils.md5Bytes(fileBytes);
							   break;
						   }
						   zipEntry=zipIn.getNextEntry();
						   continue;
					   } // if (entryPath.endsWith(".class"))

					   else if (entryPath.endsWith(".jar") || entryPath.endsWith(".zip") || entryPath.endsWith(".war")) {
						   String ret = findClassInZipStream(entryName, zipIn);
						   if (null != ret) {
							   retVal=ret;
							   break;
						   }
					   }

					   zipEntry=zipIn.getNextEntry();
				   }// while (zipEntry != null)
			   }
			   catch (Exception e) {
				   LOG.error(e, e);
			   } // try -> catch block
			   finally {
				   if (out != null) {
					   try {
						   out.close();
					   } catch (Exception e) {
					   }
				   }
				   if (zipIn != null) {
					   try {
						   zipIn.close();
					   } catch (Exception e) {
					   }
				   }
			   }
			   
			   return retVal;
		   }
		   
		   /**
		    * Method copies class file from a zip entry (a Java jar or zip file residing within
		    * a zip archive file - e.g. war file) to parent directory of destination 
		    * 
		    * @param destinationDirPath destination directory; NOTE: if output path does not exist it will be created
		    * @param entryName class name to be looked for
		    * @param jar zip archive object
		    * @param entry matching zipentry object for a nested jar/zip file - jar/zip below has this entry inside of jar/zip
		    * 
		    * @return whether or not class file is copied
		    */
		   static private boolean copyClassFromZipEntry(String destinationDirPath, String entryName, ZipFile jar, ZipEntry entry, boolean changePermissionsForDirectories) {
			   final int BUFF_SIZE = 1024;
			   boolean retVal=false;
			   ZipInputStream zipIn = null;
			   FileOutputStream jarStream=null;

			   try {
				   // create a zip entry wrapper around this entry
				   zipIn = new ZipInputStream(jar.getInputStream(entry));
				   // start unzipping; the first entry is skipped
				   zipIn.getNextEntry();
				   ZipEntry zipEntry=zipIn.getNextEntry();
				   while (zipEntry != null) {
					   String entryPath = zipEntry.getName();

					   if (zipEntry.isDirectory()) {
						   zipEntry=zipIn.getNextEntry();
						   continue;
					   }

					   if (entryPath.endsWith(".class")) {
						   String nextEntryPath = entryPath.replace('/','.');
						   if (nextEntryPath.equals(entryName)) {

								String packagePath=DebugFlags.packageDirOf(entryPath);
								String dirPath=destinationDirPath + File.separator + packagePath.replace('/',File.separatorChar);
								// create the class parent directory
								File dir = new File(dirPath);
								if (!dir.exists()) {
									dir.mkdirs();
									if (changePermissionsForDirectories) {
										dir.setWritable(true, false);
									}
								}
								
							   jarStream = new FileOutputStream(destinationDirPath + File.separator + entryPath.replace('/',File.separatorChar));						   
							   BufferedOutputStream out = new BufferedOutputStream(jarStream, BUFF_SIZE);
							   byte[] buff = new byte[BUFF_SIZE];	

							   // copy class file into the buffer
							   for (int bytesRead = 0; (bytesRead = zipIn.read(buff, 0, 1024)) != -1 ;) {
								   out.write(buff,0,bytesRead);
							   }	
							   out.flush();
							   out.close();
							   retVal=true;
							   break;
						   }
						   zipEntry=zipIn.getNextEntry();
						   continue;
					   } // if (entryPath.endsWith(".class"))

					   else if (entryPath.endsWith(".jar") || entryPath.endsWith(".zip") || entryPath.endsWith(".war")) {
						   retVal=copyClassFromZipStream(destinationDirPath, entryName, zipIn, changePermissionsForDirectories);
						   if (retVal) {
							   break;
						   }
					   }

					   zipEntry=zipIn.getNextEntry();
				   }// while (zipEntry != null)
			   }
			   catch (Exception e) {
				   LOG.error(e, e);
			   } // try -> catch block
			   finally {
				   if (jarStream != null) {
					   try {
						   jarStream.close();
					   } catch (Exception e) {
					   }
				   }
				   if (zipIn != null) {
					   try {
						   zipIn.close();
					   } catch (Exception e) {
					   }
				   }
			   }
			   
			   return retVal;
		   }
		   
		   
		   /**
		    * Method returns MD5 signature of the class file that is in zip/jar stream
		    * 
		    * @param entryName e.g. <className>.class
		    * @param jarIn
		    * 
		    * @return MD5 signature of the class file
		    */
		   static private String findClassInZipStream(String entryName, ZipInputStream jarIn) {
			   final int BUFF_SIZE = 1024;
			   String retVal=null;
			   ZipInputStream zipIn = null;
			   ByteArrayInputStream in=null;
			   ByteArrayOutputStream out=null;
			   
			   try {
				   byte[] buff = new byte[BUFFER_SIZE];
				   ByteArrayOutputStream bOut=new ByteArrayOutputStream();

				   // copy nested archive into the buffer
				   int bytesRead=0;
				   while ((bytesRead = jarIn.read(buff, 0, BUFFER_SIZE)) != -1 ) {
					   bOut.write(buff,0,bytesRead);
				   }	
				   
				   byte[] jarBytes=bOut.toByteArray();
				   bOut.close();
	
				   in = new ByteArrayInputStream(jarBytes);
				   zipIn = new ZipInputStream(new BufferedInputStream(in));
								   
				   ZipEntry zipEntry = zipIn.getNextEntry();
				   while (null != zipEntry) {
					   
					   if (zipEntry.isDirectory()) {
						   zipEntry=zipIn.getNextEntry();
						   continue;
					   }
					   String entryPath = zipEntry.getName();
					   
					   if (entryPath.endsWith(".class")) {
						   String nextEntryPath = entryPath.replace('/','.');
						   if (nextEntryPath.equals(entryName)) {
							   out = new ByteArrayOutputStream();
							   buff = new byte[BUFF_SIZE];	

							   // copy class file into the buffer
							   for (bytesRead = 0; (bytesRead = zipIn.read(buff, 0, 1024)) != -1 ;) {
								   out.write(buff,0,bytesRead);
							   }	
							   // NOTE basically
							   // 1. only one match is expected
							   // 2. no need to reset ByteArrayOutputStream

							   byte[] fileBytes = out.toByteArray();
							   retVal = FileUtils.md5Bytes(fileBytes);
							   out.close();									
							   out=null;
							   break;
						   }
						   zipEntry=zipIn.getNextEntry();
						   continue;
					   } // if (entryPath.endsWith(".class"))
					   // if this is a zip or jar
					   else if (entryPath.endsWith(".jar") || entryPath.endsWith(".zip") || entryPath.endsWith(".war")) {
						   String ret = findClassInZipStream(entryName, zipIn);
						   if (null != ret) {
							   retVal=ret;
							   break;
						   }
					   }

					   // advance to next entry
					   zipEntry = zipIn.getNextEntry();
				   } // while (null != zipEntry)
			   }
			   catch (IOException e) {
				   LOG.error(e, e);
			   } // try -> catch block
			   finally {
				   if (out != null) {
					   try {
						   out.close();
					   } catch (Exception e) {
					   }
				   }
				   if (in != null) {
					   try {
						   in.close();
					   } catch (Exception e) {
					   }
				   }
				   if (zipIn != null) {
					   try {
						   zipIn.close();
					   } catch (Exception e) {
					   }
				   }
			   }
			   
			   return retVal;
		   }
		   
		   
		   
		   /**
		    * Method copies class file from inside of a zip/jar stream to given destination
		    * 
		    * @param entryName e.g. <className>.class
		    * @param destinationDirPath path to location to where class file is copied
		    * @param jarIn
		    * 
		    * @return whether or not class file is copied
		    */
		   static private boolean copyClassFromZipStream(String destinationDirPath, String entryName, ZipInputStream jarIn, boolean changePermissionsForDirectories) {
			   final int BUFF_SIZE = 1024;
			   boolean retVal=false;
			   ZipInputStream zipIn = null;
			   ByteArrayInputStream in=null;
			   FileOutputStream jarStream=null;
			   
			   try {
				   byte[] buff = new byte[BUFFER_SIZE];
				   ByteArrayOutputStream bOut=new ByteArrayOutputStream();

				   // copy nested archive into the buffer
				   int bytesRead=0;
				   while ((bytesRead = jarIn.read(buff, 0, BUFFER_SIZE)) != -1 ) {
					   bOut.write(buff,0,bytesRead);
				   }	
				   
				   byte[] jarBytes=bOut.toByteArray();
				   bOut.close();
	
				   in = new ByteArrayInputStream(jarBytes);
				   zipIn = new ZipInputStream(new BufferedInputStream(in));
								   
				   ZipEntry zipEntry = zipIn.getNextEntry();
				   while (null != zipEntry) {
					   
					   if (zipEntry.isDirectory()) {
						   zipEntry=zipIn.getNextEntry();
						   continue;
					   }
					   String entryPath = zipEntry.getName();
					   
					   if (entryPath.endsWith(".class")) {
						   String nextEntryPath = entryPath.replace('/','.');
						   if (nextEntryPath.equals(entryName)) {
								   String packagePath=DebugFlags.packageDirOf(entryPath);
								   String dirPath=destinationDirPath + File.separator + packagePath.replace('/',File.separatorChar);
								   // create the class parent directory
								   File dir = new File(dirPath);
								   if (!dir.exists()) {
									   dir.mkdirs();
									   if (changePermissionsForDirectories) {
										   dir.setWritable(true, false);
									   }
								   }
								   
							   jarStream = new FileOutputStream(destinationDirPath + File.separator + entryPath.replace('/',File.separatorChar));						   
							   BufferedOutputStream out = new BufferedOutputStream(jarStream, BUFF_SIZE);
							   buff = new byte[BUFF_SIZE];	

							   // copy class file into the buffer
							   for (bytesRead = 0; (bytesRead = zipIn.read(buff, 0, 1024)) != -1 ;) {
								   out.write(buff,0,bytesRead);
							   }	
							   
							   out.flush();
							   out.close();
							   retVal=true;
							   break;
						   }
						   zipEntry=zipIn.getNextEntry();
						   continue;
					   } // if (entryPath.endsWith(".class"))
					   // if this is a zip or jar
					   else if (entryPath.endsWith(".jar") || entryPath.endsWith(".zip") || entryPath.endsWith(".war")) {
						   retVal=copyClassFromZipStream(destinationDirPath, entryName, zipIn, changePermissionsForDirectories);
						   if (retVal) {
							   break;
						   }
					   }

					   // advance to next entry
					   zipEntry = zipIn.getNextEntry();
				   } // while (null != zipEntry)
			   }
			   catch (IOException e) {
				   LOG.error(e, e);
			   } // try -> catch block
			   finally {
				   if (jarStream != null) {
					   try {
						   jarStream.close();
					   } catch (Exception e) {
					   }
				   }
				   if (in != null) {
					   try {
						   in.close();
					   } catch (Exception e) {
					   }
				   }
				   if (zipIn != null) {
					   try {
						   zipIn.close();
					   } catch (Exception e) {
					   }
				   }
			   }
			   return retVal;
		   }
		   
		   
		   public static long timeOfNextMonth(int seconds) {
		        GregorianCalendar gcal = new GregorianCalendar();
		        int year = gcal.get(Calendar.YEAR);
		        int month = gcal.get(Calendar.MONTH);

		        // Calculate next month
		        month++;
		        if (month == 12) {
		            month = 0;
		            year++;
		        }
		        gcal.set(year, month, 1, 0, 0, seconds);
		        long tm = gcal.getTimeInMillis();

		        return tm;
		    }
		   
		   public static long millisUntilUtcMidnight() {
			    Calendar utcCalendar= Calendar.getInstance( TimeZone.getTimeZone("UTC"));
			    long    currentHour= utcCalendar.get(Calendar.HOUR_OF_DAY),
			            currentMinute= utcCalendar.get(Calendar.MINUTE),
			            currentSecond= utcCalendar.get(Calendar.SECOND),
			            currentMillisecond= utcCalendar.get(Calendar.MILLISECOND);
			    
			    long millisUntilMidnight= ((24-currentHour)*60-currentMinute)*60*1000-currentSecond*1000-currentMillisecond;
			    return millisUntilMidnight;
		   }
		   
		   /**
		    * Method returns millisecond value of this month's start
		    * 
		    * @param seconds
		    * @return
		    */
		   public static long currentMonthStart(int seconds) {
		        GregorianCalendar gcal = new GregorianCalendar();
		        int year = gcal.get(Calendar.YEAR);
		        int month = gcal.get(Calendar.MONTH);

		        month++;
		        if (month == 12) {
		            month = 0;
		            year++;
		        }
		        gcal.set(year, month-1, 1, 0, 0, seconds);
		        long tm = gcal.getTimeInMillis();

		        return tm;
		    }
		   
		   /**
		    * Method returns millisecond value of previous month's start
		    * @param seconds
		    * @return
		    */
		   public static long previousMonthStart(int seconds) {
		        GregorianCalendar gcal = new GregorianCalendar();
		        int year = gcal.get(Calendar.YEAR);
		        int month = gcal.get(Calendar.MONTH);

		        // Calculate previous month
		        month = month - 1;
		        if (month == -1) {
		            month = 11;
		            year--;
		        }
		        gcal.set(year, month, 1, 0, 0, seconds);
		        long tm = gcal.getTimeInMillis();

		        return tm;
		    }
		   
		   /**
		    * Method returns path separator that is present in path
		    * 
		    * @param inputPath
		    * @return
		    */
		   public static String detectPathSeparator(String inputPath) {
			   String retVal="";
			   if (OsUtils.isWindows()) {
				   if (inputPath.contains(File.separator)) {
					   retVal=File.separator;
				   }
				   else {
					   retVal="/";
				   }
			   }
			   else {
				   if (inputPath.contains(File.separator)) {
					   retVal=File.separator;
				   }
				   else {
					   retVal="\\";
				   }
			   }
			   
			   return retVal;
		   }
		   
		   public static String getBaseNameWithoutVersion(String appServerDir) {
			String separator = FileUtils.detectPathSeparator(appServerDir);
			int lastSep = appServerDir.lastIndexOf(separator);
			appServerDir = appServerDir.substring(lastSep + 1);
				
			return stripTrailingSegments(appServerDir);
		   }
		   
		   public static List<String> mergeCommaLists(String list1, String list2) {
			   List<String> retVal=new ArrayList<String>();
			   
			   String [] jars;
				
				if (list1 != null) {
					jars=list1.split(",");
					for (String i : jars) {
						if (!retVal.contains(i)) {
							retVal.add(i);
						}
					}
				}
				
				if (list2 != null) {
					jars=list2.split(",");
					for (String i : jars) {
						if (!retVal.contains(i)) {
							retVal.add(i);
						}
					}
				}
				
				return retVal;
		   }
		   
		   public static List<String> collectFilesEndingWith(File directory, String fileEnding, List<String> pathList) {

				try {
					File[] files = directory.listFiles();
					for (File file : files) {
						if (file.isDirectory()) {
							collectFilesEndingWith(file, fileEnding, pathList);
						} else {
							if (file.toString().endsWith(fileEnding)) {
								pathList.add(file.getCanonicalPath());
							}
						}
					}
				} catch (IOException e) {
					LOG.error(e.toString());
				}
				return pathList;
			}
		   
			/**
			 * Method extracts missing classes from supplied zip path and outputs them under base directory 
			 * 
			 * @param baseDir
			 * @param missingClasses
			 * @param sPrivateJar
			 * @return
			 */
			public static List<String> extractMissingClasses(File baseDir, ArrayList<String> missingClasses, String sPrivateJar) {
				List<String> filteredClasses = null;
				try {
					List<String> missingClassesPaths = null;

					String tmp;	
					String homeTmpPath;
					
					for (String className : missingClasses) {
						homeTmpPath = baseDir.getPath() + File.separator + className.replace('/',File.separatorChar) + ".class";

						File classFile = new File(homeTmpPath);
						if (!classFile.exists()) {
							if (missingClassesPaths == null) {
								missingClassesPaths = new ArrayList<String>();
								filteredClasses = new ArrayList<String>();
							}

							missingClassesPaths.add(homeTmpPath);
							filteredClasses.add(className);
						}
					}

					if (missingClassesPaths != null) {
						for (String classPath : missingClassesPaths) {
							// extract missing classes from supplied zip file path
							File classParentDir = new File(classPath).getParentFile();
							if (!classParentDir.exists()) {
								classParentDir.mkdirs();
							}
							extractEntry(sPrivateJar,classPath.substring(baseDir.getPath().length()+1), classPath);
						}
					}
				} catch (Exception e) {
					LOG.error(e);
				}
				return filteredClasses;
			}
			
			
			static public boolean isIpv4Address(String hostAddress) {
				boolean retVal=true;
				int FOUR_OCTET_LEN=4;
				
				String [] octets=hostAddress.split("\\.");
				if (octets.length != FOUR_OCTET_LEN) {
					retVal=false;
				}
				else {
					for (int i=0; i<FOUR_OCTET_LEN; i++) {
						try {
					        Integer val = Integer.decode(octets[i]);
					        if ((val < 0) || (val > 255)) {
					        	retVal=false;
					        	break;
					        }
						}  catch (NumberFormatException e)  {
							retVal=false;
							break;
						}
					}
				}
				return retVal;
			}
			
			/**
			 * Method serializes input object and returns Base64 encoding of the serialized object
			 * 
			 * @param object
			 * @return
			 */
			public static String serializeToBase64(Object object) throws IOException {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
			    ObjectOutput so = null;
			    try {
			    	so = new ObjectOutputStream(bo);
			    	so.writeObject(object);
			    	byte[] rawBytes = bo.toByteArray();
			        return DatatypeConverter.printBase64Binary(rawBytes);
			    }
			    finally {
			    	so.close();
			        bo.close();
			    }
			}
			
			public static Object deserializeFromBase64(String base64) throws IOException {
				byte [] rawBytes = null;
				try {
					rawBytes = DatatypeConverter.parseBase64Binary(base64);
				}
				catch (IllegalArgumentException e) {
					LOG.error(e, e);
					return null;
				}
				Object result = null;
		        ByteArrayInputStream bi = new ByteArrayInputStream(rawBytes);
		        ObjectInput in = null;
		        try {
		            in = new ObjectInputStream(bi);
		            result = in.readObject();
		        } catch (Exception e) {
		        	LOG.error(e, e);
		        } finally {
		            bi.close();
		            if (in != null) {
		            	in.close();
		            }
		        }
		        return result;
			}
			
			public static String formatTimestamp(String pattern, Timestamp timestampObj) {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern);
				return sdf.format(timestampObj);
			}
			
			public static int currentDayOfMonth() {
				Calendar cal = Calendar.getInstance();
				return cal.get(Calendar.DAY_OF_MONTH);
			}

			public static String getProcessId() {
				RuntimeMXBean mx=ManagementFactory.getRuntimeMXBean();
				String processName=mx.getName();

				String[] token = processName.split("@");
				// OS process id is string before '@' character
				String processId=token[0];

				return processId;
			}
			
			/**
			 * Method calculates sha256 hex string securing an input file 
			 * 
			 * @param file
			 * @return
			 */
			public static String sha256File(File file) {
				String retVal=null;
				if (file != null) {
					if (file.exists()) {
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(file);
							MessageDigest messageDigest;
							messageDigest = MessageDigest.getInstance("SHA-256");
							
								int noOfBytes = 0;
								byte[] data = new byte[1024];

								while ((noOfBytes = fis.read(data)) != -1) { 
									messageDigest.update(data, 0, noOfBytes);
								}

								byte[] secBytes = messageDigest.digest();
								retVal = DebugFlags.toLowerHex(secBytes);
							
						} catch (Exception e) {
							LOG.error(e);
						} 
						finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (Exception e) {
								}
							}
						}
					}
					else {
						LOG.warn("cannot get file signature: file not found. " + file.getPath());
					}
				}
				
				return retVal;
			}
			
			/**
			 * Method calculates sha256 hex string securing an input byte array 
			 * 
			 * @param content
			 * @return
			 */
			public static String sha256Bytes(byte [] content) {
				String retVal=null;
				if (content != null) {
					ByteArrayInputStream bais = null;
					try {
						bais = new ByteArrayInputStream(content);

						MessageDigest messageDigest;
						messageDigest = MessageDigest.getInstance("SHA-256");
						
							int noOfBytes = 0;
							byte[] data = new byte[1024];

							while ((noOfBytes = bais.read(data)) != -1) { 
								messageDigest.update(data, 0, noOfBytes);
							}

							byte[] secBytes = messageDigest.digest();
							retVal = DebugFlags.toLowerHex(secBytes);
						
					} catch (Exception e) {
						LOG.error(e);
					} 
					finally {
						if (bais != null) {
							try {
								bais.close();
							} catch (Exception e) {
							}
						}
					}
					
				}
				
				return retVal;
			}
			
			/**
			 * Method calculates sha256 hex string securing an input stream 
			 * 
			 * @param bais
			 * @return
			 */
			public static String sha256Stream(ByteArrayInputStream bais) {
				String retVal=null;
				
				if (bais != null) {
					try {
						MessageDigest messageDigest;
						messageDigest = MessageDigest.getInstance("SHA-256");
						
						int noOfBytes = 0;
						byte[] data = new byte[1024];

						while ((noOfBytes = bais.read(data)) != -1) { 
							messageDigest.update(data, 0, noOfBytes);
						}

						byte[] secBytes = messageDigest.digest();
						retVal = DebugFlags.toLowerHex(secBytes);
						
					} catch (Exception e) {
						LOG.error(e);
					} 					
				}
				
				return retVal;
			}
			
			
			/**
			 * Method calculates md5 hex string securing an input file 
			 * 
			 * @param file
			 * @return
			 */
			public static String md5File(File file) {
				String retVal=null;
				if (file != null) {
					if (file.exists()) {
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(file);
							MessageDigest messageDigest;
							messageDigest = MessageDigest.getInstance("MD5");

							int noOfBytes = 0;
							byte[] data = new byte[1024];

							while ((noOfBytes = fis.read(data)) != -1) {
								messageDigest.update(data, 0, noOfBytes);
							}

							byte[] secBytes = messageDigest.digest();
							retVal = DebugFlags.toLowerHex(secBytes);
						} catch (Exception e) {
							LOG.error(e);
						} 
						finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (Exception e) {
								}
							}
						}
					}
					else {
						LOG.warn("cannot get file signature: file not found. " + file.getPath());
					}
				}
				
				return retVal;
			}
			
			
			/**
			 * Method calculates encoded md5 string securing an input file 
			 * 
			 * @param file
			 * @return
			 */
			public static String md5FileEncoded(File file) {
				String retVal=null;
				if (file != null) {
					if (file.exists()) {
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(file);
							MessageDigest messageDigest;
							messageDigest = MessageDigest.getInstance("MD5");

							int noOfBytes = 0;
							byte[] data = new byte[1024];

							while ((noOfBytes = fis.read(data)) != -1) {
								messageDigest.update(data, 0, noOfBytes);
							}

							byte[] secBytes = messageDigest.digest();
							retVal = DebugFlags.toUpperHex(secBytes);
						} catch (Exception e) {
							LOG.error(e);
						} 
						finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (Exception e) {
								}
							}
						}
					}
					else {
						LOG.warn("cannot get file signature: file not found. " + file.getPath());
					}
				}
				
				return retVal;
			}
			
			
			
			/**
			 * Method calculates encoded md5 string securing an input byte array 
			 * 
			 * @param content
			 * @return
			 */
			public static String md5Bytes(byte [] content) {
				String retVal=null;
				if (content != null) {
					ByteArrayInputStream bais = null;
					try {
						bais = new ByteArrayInputStream(content);

						MessageDigest messageDigest;
						messageDigest = MessageDigest.getInstance("MD5");

						int noOfBytes = 0;
						byte[] data = new byte[1024];

						while ((noOfBytes = bais.read(data)) != -1) {
							messageDigest.update(data, 0, noOfBytes);
						}

						byte[] secBytes = messageDigest.digest();
						retVal = DebugFlags.toUpperHex(secBytes);
					} catch (Exception e) {
						LOG.error(e);
					} 
					finally {
						if (bais != null) {
							try {
								bais.close();
							} catch (Exception e) {
							}
						}
					}
				}
				
				return retVal;
			}
			
			/**
			 * Method accepts Serializable object, and serializes it into gzipped byte array
			 * Upon successfull serialzation, returns byte array, otherwise returns null.
			 * 
			 * @param serializableObject
			 * @return
			 */
			public static byte [] gzipSerialize(Serializable serializableObject) {
				byte [] retVal=null;
				ObjectOutputStream objectOutStream = null;
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
				    GZIPOutputStream zipOut = new GZIPOutputStream(out);
				    objectOutStream = new ObjectOutputStream(zipOut);
				    objectOutStream.writeObject(serializableObject);
				    objectOutStream.close();
				    retVal=out.toByteArray();
				} 
				catch (IOException e) {
					LOG.error(e);
				}
				finally {
					if (objectOutStream != null) {
						try {
							objectOutStream.close();
						} catch (Exception e) {
						}
					}
				}
				return retVal;
			}
			
			/**
			 * Method restores serializable object of String from gzipped byte array
			 * Upon successfull deserialzation, returns String object, otherwise returns null.
			 * 
			 * @param byteArray
			 * @return
			 */
			public static String gunzipDeserializeString(byte [] byteArray) {
				String retVal=null;
				
				ByteArrayInputStream bais = null;
				try {
					 bais = new ByteArrayInputStream(byteArray);
					 GZIPInputStream zipIn = new GZIPInputStream(bais);
					 ObjectInputStream objectIn = new ObjectInputStream(zipIn);
					 retVal=(String)objectIn.readObject();
					 objectIn.close();
				} 
				catch (IOException e) {
					LOG.error(e);
				}
				catch (ClassNotFoundException e) {
					LOG.error(e);
				}
				catch (Exception e) {
					LOG.error(e);
				}
				return retVal;
			}
			
			
           /**
             * Method reads input file trims, and returns text. Method takes file lock
             * to protect reading from interference of writing in another JVM.  
             * 
             * @param f
             * @return
             */
            static public String readTrimmedFileLocked(File f) {
                String retVal=null;
                
                // create hidden lock file for f
                String hiddenFilePath = HiddenFilePath.hiddenPathFor(f.getPath());
                File lockFile = new File(hiddenFilePath);

                FileChannel channel=null;
                try {
                    try {
                        channel = new RandomAccessFile(lockFile,"rw").getChannel();
                    } catch (FileNotFoundException e1) {
                        LOG.info(e1);
                    } catch (SecurityException e1) {
                        LOG.info(e1);
                    }
                    
                    FileLock lock = null;
                    // READ text inside of lock
                    try {
                        // acquire the lock
                        if (channel != null)  {
                            lock = channel.lock();
                        }
                        retVal=FileReader2.readFileText(f).trim();
                        if (lock != null) {
                            lock.release();
                        }
                    }
                    catch (Exception e2) {
                        LOG.info(e2);
                    }  
                    
                    if (channel != null) {
                        channel.close();
                    }
                } catch (IOException e) {
                    LOG.error(e,e);
                }
                return retVal;
            }
            
            /**
             * Method copies file from input to target paths. Method takes file lock
             * to protect reading target from interference of writing in another JVM.  
             * 
             * @param from
             * @param to
             */
            static public void copyFileLocked(File from, File to) {
            	
        		// check that path to target file exists
        		File targetFileParent = to.getParentFile();
        		if (!targetFileParent.exists()) {
        			targetFileParent.mkdirs();
        		}
        		
                // create hidden lock file for 'to'
                String hiddenFilePath = HiddenFilePath.hiddenPathFor(to.getPath());
                File lockFile = new File(hiddenFilePath);

                FileChannel channel=null;
                try {
                    try {
                        channel = new RandomAccessFile(lockFile,"rw").getChannel();
                    } catch (FileNotFoundException e1) {
                        LOG.info(e1);
                    } catch (SecurityException e1) {
                        LOG.info(e1);
                    }
                    
                    FileLock lock = null;
                    // WRITE text inside of lock
                    try {
                        // acquire the lock
                        if (channel != null)  {
                            lock = channel.lock();
                        }
                		
                		InputStream in = new FileInputStream(from);
                		OutputStream out = null;
                		try {
                		out = new FileOutputStream(to);
                		
                		byte[] buf = new byte[1024];
                		int len;
                		while ((len = in.read(buf)) > 0){
                			out.write(buf, 0, len);
                		}
                		} finally {
                			in.close();
                			if (out != null) {
                				out.close();
                			}
                		}
                		
                        if (lock != null) {
                            lock.release();
                        }
                    }
                    catch (Exception e2) {
                        LOG.info(e2);
                    }  
                    
                    if (channel != null) {
                        channel.close();
                    }
                } catch (IOException e) {
                    LOG.error(e,e);
                }
            }
            
            
			
            /**
             * Method parses xml fragment supplied in form string.
             * If we have multiple owner tags in string, then we will parse each of them.
             * 
             * @param content xml fragment string with tags
             * @param ownerList list to which found owners are added
             */
            static public void parseOwnerTags(String content, ArrayList<String> ownerList) {
            	if (content == null || content.isEmpty()) {
            		return;
            	}
            	
				 String workCopy=content;
				 while (!workCopy.isEmpty()) {
					 int moduleIndex=workCopy.indexOf("<owner>");
					 int open=moduleIndex + "<owner>".length()+1;
					 if (open == "<owner>".length()) {
						 break;
					 }

					 // close owner tag
					 int close = workCopy.indexOf("</owner>");

					 String projectStr = workCopy.substring(open, close-1);
					 if (!ownerList.contains(projectStr)) {
						 ownerList.add(projectStr);
					 }
					 workCopy=workCopy.substring(close + "</owner>".length());
				 }
            }
            
            public static boolean isHexString(String str) {  

              int len = str.length();  
             
              for (int i = 0; i < len; i++) {  
                char c = str.charAt(i);  
                if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || 
                		(c >= 'A' && c <= 'F'))) {  
                  return false;  
                }  
              }  
              
              return true;  
            }  
            
            /**
             * Compress the given buffer using the Deflater class.
             *
             * @param data the buffer to deflate
             */
            public static byte[] deflate(byte[] data) {
          	
              Deflater deflater=null;
              byte[] output=null;
              ByteArrayOutputStream bos=null;
              
              try 
              {
            	  deflater = new Deflater();
                  deflater.setLevel(Deflater.BEST_COMPRESSION);
                  deflater.setInput(data);
                  deflater.finish();
                  bos = new ByteArrayOutputStream();
                  byte[] buffer = new byte[4096];
                  
                  try 
                  {
                     while(!deflater.finished()) 
                         {
                            int bytesCompressed = deflater.deflate(buffer);
                            bos.write(buffer, 0, bytesCompressed);
                         }
                  }
                  catch (Exception e) 
                  {
                     
                  }
                  finally 
                  {
                     try 
                     {
                        if (bos != null) 
                        {
                           bos.close();
                        }
                     }
                     catch (Exception e) 
                     {
                        
                     }
                  }
                  output = bos.toByteArray();
                   
              }
              
              finally 
              {
                 if (deflater != null) {
                    deflater.end();
                 }
                 deflater = null;
              }
            return output;

          }

          /**
           * Decompress the given byte array using the Inflater class.
           *
           * @param data the buffer to inflate
           */
          public static byte[] inflate(byte[] data)
          {
              Inflater inflater = null;
            byte[] output=null;
            ByteArrayOutputStream bos=null;
            try 
            {
                inflater = new Inflater();
                inflater.setInput(data);
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
               
                try {
                   while(!inflater.finished()) 
                      {
                         int bytesDecompressed = inflater.inflate(buffer);
                         bos.write(buffer, 0, bytesDecompressed);
                         if (bytesDecompressed == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                            break;
                         }
                      }
                }
                catch (Exception e) 
                {
                   
                }
                finally 
                {
                   try 
                   {
                      if (bos != null) 
                      {
                         bos.close();
                      }
                   }
                   catch (Exception e) 
                   {
                      
                   }
                }
                output = bos.toByteArray();
            }
            finally 
            {
               if (inflater != null) {
                  inflater.end();
               }
               inflater = null;
            }
            
            return output;
          }
          
          /**
           * Method extracts manifest file from jar/war file, 
           * parses it and returns 2 element array with main-class and impl-version tags
           * 
           * @param path path to jar file
           * @return main-class, impl-version tags, null will be recorded if tag is not present
           */
          public static String [] readJarManifest(String path) {
        	  String [] retVal = null;
        	  
        	  ZipFile jar=null;
        	  try {
        		  jar=new ZipFile(path);
        	  } catch (ZipException e) {
        		  LOG.error(e,e);
        		  return retVal;
        	  }
        	  catch (Exception e) {
        		  LOG.error(e,e);
        		  return retVal;
        	  }
        	  
        	  if (jar == null) {
        		  return retVal;
        	  }
        	  
        	  // search for manifest file
        	  Enumeration<?> entries = jar.entries();
              ZipEntry entry = null;
              
              while (entries.hasMoreElements()) {
  	            entry = (ZipEntry) entries.nextElement();

  	            if (entry.isDirectory()) {
  	                continue;
  	            }
  	            String fileName = entry.getName();
  	            if (fileName.equals("META-INF/MANIFEST.MF")) {
  	            	retVal = new String[2];
             				  
             	  byte[] buff = new byte[1024];						
	              BufferedInputStream in = null;
	              ByteArrayOutputStream out = null;
	              
	              try {
	              in = new BufferedInputStream(jar.getInputStream(entry));
	              out = new ByteArrayOutputStream();
	              for (int bytesRead = 0; (bytesRead = in.read(buff, 0, 1024)) != -1 ;) {
	   			   out.write(buff,0,bytesRead);
	              }
	                byte[] fileBytes = out.toByteArray();
				
				    String content=new String(fileBytes);
				    retVal=parseManifest(content);
				    break;
				    
	              }
	              catch (Exception e) {
	                 LOG.error(e,e);
	              }
	              finally {
	              	if (in != null) {
	              		try {
	              			in.close();
	              		} catch(Exception e) {
	              		}
	              	}
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
						}
					}
	              }   
  	            }
              }
              
              try {
                  jar.close();
              } catch (Exception e) {
              }
              return retVal;
          }

          
          private static String [] parseManifest(String content) {
        	  String [] retVal=new String[2];
        	  
        	  String [] result = content.split("\n");
        	  
        	  String mainClass="Main-Class:"; // -> 0
        	  String implVersion="Implementation-Version:"; // -> 1
        	  
        	  for (String line : result) {
        		  if (line.startsWith(implVersion)) {
        			  retVal[1]=line.substring(implVersion.length()).trim();
        		  }
        		  else if (line.startsWith(mainClass)) {
        			  retVal[0]=line.substring(mainClass.length()).trim();
        		  }
        		  if (retVal[0] != null && retVal[1] != null) {
        			  break;
        		  }
        	  }
        	  
			return retVal;
		}
			
		public static String getHostName() {
			String retVal="";
			
			String cmd=null;
			if (OsUtils.isMac()) {
				cmd="scutil --get LocalHostName";
			}
			else {
				cmd="hostname";
			}
			
			// run host name command
			BufferedReader br=null;
			InputStream is=null;
			InputStreamReader isr=null;
			
			try {
				is=Runtime.getRuntime().exec(cmd).getInputStream();
				isr =  new InputStreamReader(is);
				br = new BufferedReader(isr);
				String retLine=br.readLine();
				if (retLine != null) {
					retVal=retLine.trim();
				}
			} catch (Exception e) {
				LOG.error(e,e);
			}
			finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e2) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e2) {
					}
				}
			}
			
			return retVal;
		}
		
		/**
		 * Method determines whether process with given pid is running and of running process 
		 * command line matches with processName, so as not to kill
		 * processes with PID belonging to different process.
		 * 	Linux: reads /proc/<pid>/cmdline
		 * 	Windows: tasklist /M java*
		 *  Mac: runs a process script for the pid
		 * 
		 * @param pid process id
		 * @param processName command line content expected for the process with pid provided
		 * @return
		 */
		public static boolean isProcessRunning(String pid, String processName, String _jar, String osPid) {
			boolean retVal=false;
			
			if (OsUtils.isLinux()) {
				String path="/proc/" + pid;
				File dir=new File(path);
				if (dir.exists()) {
					// read cmdline file for linux
					String cmdlineFilePath=path + File.separator + "cmdline";
					String cmdlineContent=null;

					File cmdlineFile=new File(cmdlineFilePath);
					cmdlineContent=FileReader2.readFileText(cmdlineFile).trim();
					if (cmdlineContent.contains(processName)) {
						retVal=true;
					}
					else if (_jar != null) {
						if (cmdlineContent.contains(_jar)) {
							retVal=true;
						}
					}
				}
			}
			else if (OsUtils.isWindows()) {
				// read output of the following command
				// tasklist /M java*

				BufferedReader br = null;
				try {
					Process p =Runtime.getRuntime().exec("tasklist /M java*");
					InputStream is = p.getInputStream();
					InputStreamReader isr =  new InputStreamReader(is);
					br = new BufferedReader(isr);

					String retLine=null;
					while (!retVal && (retLine=br.readLine()) != null) {
						// skip console header and separator lines
						if (retLine.contains("==")) {
							continue;
						}
						if (retLine.isEmpty()) {
							continue;
						}

						// split retline based on white space
						String [] tokens=retLine.split("\\s+");
						for (String token : tokens) {
							if (token.equals(pid)) {
								retVal=true;
								break;
							}
						}
					}
				} catch (IOException e) {
					LOG.error(e,e);
				}
				finally {
					if (br != null) {
						try {
							br.close();
						} catch (Exception e2) {
						}
					}
				}
			}
			else if (OsUtils.isMac()) {
				String command=ShellCommands.writeProcessScript(pid);
				String processInfo=ShellCommands.runCommandFirstLine(command);
				if (processInfo.contains(processName)) {
					retVal=true;
				}
				else if (osPid != null) {
					if (processInfo.contains(osPid)) {
						retVal=true;
					}
				}
			}
			else {
				LOG.error("Not supported OS:  " + OsUtils.getOsName());
			}
			return retVal;
		}
		

		/**
		 * Method sums hex digits of input string and returns result:
		 * <br>
		 * input: af10
		 * will return 10 + 15 + 1 + 0 = 26
		 * <br>
		 * input: abc
		 * will return 10 + 11 + 12 = 33
		 * 
		 * @param str
		 * @return
		 */
		static public int sumHexDigits(String str) {
			int retVal=0;
			
			try {
				for (int i=0; i<str.length(); i++) {
					String next=str.substring(i,i+1);
			    	int value = Integer.parseInt(next, 16);
					retVal += value;
			    }
			} catch (Exception e) {
				LOG.error(e, e);
			}
			return retVal;
		}
		
		/**
		 * Method fetches and returns first non-empty line from url, 
		 * or null if no such lines are present or any error occurs communicating with this url
		 * 
		 * @param urlStr
		 */
		public static String fetchFirstLineFromUrl(String urlStr) {
			String retVal=null;
			
			BufferedReader br=null;
			try {
				URL url=new URL(urlStr);
				br=new BufferedReader(new InputStreamReader(url.openStream()));
				String line;
				while ((line=br.readLine()) != null) {
					line=line.trim();
					if (!line.isEmpty()) {
						retVal=line;
						break;
					}
				}
				br.close();
				br=null;
			} 
			catch (MalformedURLException e) {
				LOG.error(e, e);
			}
			catch (IOException e) {
				LOG.error(e + "  web address= " + urlStr, e);
			}
			finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
					}
				}
			}
			
			return retVal; 
		}
		

		public static String getPublicIp() {
			 URL whatismyip = null;
			 BufferedReader in = null;
			 String ip = null;

			 try {
			     String address = SumConfig.getInstance().getCommonValue("PUBLIC_IP_URL");
			     whatismyip = new URL(address.isEmpty() ? "http://checkip.amazonaws.com/" : address);
			     URLConnection connection = whatismyip.openConnection();
			     in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			     ip = in.readLine(); 
			 }
			 catch (Exception e) {
				 LOG.error(e);
			 }
			 finally {
				 if (in != null) {
					 try {
						in.close();
					} catch (Exception e) {
					}
				 }
			 }
			 
			 return ip;
		}
}
