package com.evdazo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import net.lingala.zip4j.util.Zip4jUtil;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Static helpers that read, extract and build ZIP archives, using zip4j for archives on disk and
 * java.util.zip for streams. Failures surface as unchecked RuntimeExceptions that wrap the cause.
 */
public class ZipUtil {

	/**
	 * Returns an input stream for the given entry of the ZIP file, or null if
	 * there is no such entry.  It is the caller's responsibility to close the
	 * stream when done.
	 */
	public static InputStream extractOneFile(InputStream inputStream, String entryName) throws IOException {
		// The returned stream is this ZipInputStream, positioned at the start of the matching
		// entry's data, so reads stop at that entry's end. Closing it also closes the caller's
		// stream. When no entry matches, the caller's stream has been read to its end and is left
		// open.
		ZipInputStream zipIn = new ZipInputStream(inputStream);
		ZipEntry entry;
		while ((entry = zipIn.getNextEntry()) != null) {
			String entryPath = entry.getName();
			if (entryPath.equals(entryName)) {
				return zipIn;
			}
		}
		return null;
	}

	public static void unzip(File input, final File outputDir) throws RuntimeException {
		outputDir.mkdirs();
		unzip(input, new ZipDestinationProvider() {

					@Override
					public File getDestination(String entryPath) {
						// Entries that would resolve outside outputDir get null and are skipped.
						return resolveInside(outputDir, entryPath);
					}});
	}

	/**
	 * Returns the file for entryPath under dir, or null if it would lie outside dir.
	 */
	private static File resolveInside(File dir, String entryPath) {
		try {
			// Canonical paths resolve ".." and links before the prefix test. Appending the
			// separator stops a sibling from passing: with base /tmp/out, the entry "../out2/x"
			// becomes /tmp/out2/x, which starts with "/tmp/out" but not with "/tmp/out/".
			File file = new File(dir, entryPath);
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return (path.equals(base) || path.startsWith(base + File.separator)) ? file : null;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Extracts each entry of "input" to the file returned by the finder;
	 * entries for which the finder returns null are skipped.
	 */
	public static void unzip(File input, ZipDestinationProvider finder) throws RuntimeException {
		try {
			ZipFile zipFile = new ZipFile(input);
			@SuppressWarnings("unchecked")
			List<FileHeader> zipEntryList = zipFile.getFileHeaders();
			for (FileHeader entry : zipEntryList) {
				// Entry names are trimmed before the finder sees them, so leading or trailing
				// blanks never reach the destination.
				File outFile = finder.getDestination(entry.getFileName().trim());
				if (outFile == null) {
					continue;
				}
				// Extracts into the destination's parent directory under the destination's own
				// name, so the finder may rename entries as well as relocate them.
				zipFile.extractFile(entry, outFile.getParentFile().getAbsolutePath(), null, outFile.getName());
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static void unzip(InputStream input, final File outputDir) throws RuntimeException {
		outputDir.mkdirs();
		unzip(input, new ZipDestinationProvider() {

					@Override
					public File getDestination(String entryPath) {
						return resolveInside(outputDir, entryPath);
					}});
	}

	/**
	 * Extracts each entry of "input" to the file returned by the finder;
	 * entries for which the finder returns null are skipped.
	 */
	public static void unzip(InputStream input, ZipDestinationProvider finder) throws RuntimeException {
		try {
			ZipInputStream zipIn = new ZipInputStream(input);
			ZipEntry entry = null;
			while ((entry = zipIn.getNextEntry()) != null) {
				// The finder runs before the empty-name check below, so it can be called with an
				// empty name.
				File outFile = finder.getDestination(entry.getName().trim());
				if (outFile != null) {
					FileOutputStream fos = null;
					try {
						// An empty entry name aborts the whole extraction as a RuntimeException
						// wrapping IllegalArgumentException. Files already written stay on disk.
						if (StringUtil.isEmpty(entry.getName())) {
							throw new IllegalArgumentException("MALFORMED");
						}
						if (entry.isDirectory()) {
							outFile.mkdirs();
						} else {
							outFile.getParentFile().mkdirs();
				            fos = new FileOutputStream(outFile);
				            IOUtils.copy(zipIn, fos);
						}
					} finally {
						IOUtils.closeQuietly(fos);
					}
				}
				// Also reached for skipped entries; it discards their unread data so the next
				// getNextEntry starts at the following header.
				zipIn.closeEntry();
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static List<ZipEntryInfo> getInfo(File input) {
		// A missing or zero-length file yields an empty list instead of being handed to zip4j.
		if (!input.exists() || input.length() == 0)
			return Collections.emptyList();
		List<ZipEntryInfo> result = new ArrayList<ZipEntryInfo>();
		try {
			ZipFile zipFile = new ZipFile(input);
			@SuppressWarnings("unchecked")
			List<FileHeader> zipEntryList = zipFile.getFileHeaders();
			for (FileHeader entry : zipEntryList) {
				// A modification time of -1 gives a null date rather than a converted one.
				Date dos = entry.getLastModFileTime() != -1 ? new Date(Zip4jUtil.dosToJavaTme(entry.getLastModFileTime())) : null;
				ZipEntryInfo newInfo = new ZipEntryInfo(entry.getFileName().trim(), entry.getUncompressedSize(),
						dos, entry.getCrc32());
				byte[] tab = entry.getExternalFileAttr();
				if (tab != null) {
					// Only the low byte of the external attributes is examined. Values not listed
					// here leave every flag false.
					switch (tab[0])
					{
						case 0x01:
							newInfo.setReadOnly(true);
							break;
						case 0x02:
							newInfo.setHidden(true);
							break;
						case 0x03:
							newInfo.setReadOnly(true);
							newInfo.setHidden(true);
							break;
						case 0x12:
							newInfo.setHidden(true);
							break;
						case 0x20:
						case 0x30:
							newInfo.setArchive(true);
							break;
						case 0x21:
							newInfo.setReadOnly(true);
							newInfo.setArchive(true);
							break;
						case 0x23:
							newInfo.setReadOnly(true);
							newInfo.setArchive(true);
							newInfo.setHidden(true);
							break;
						case 0x26:
							newInfo.setReadOnly(true);
							newInfo.setSystem(true);
							newInfo.setHidden(true);
							break;
						case 0x22:
						case 0x32:
							newInfo.setArchive(true);
							newInfo.setHidden(true);
							break;
					}
				}
				result.add(newInfo);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return result;
	}

	/**
	 * Get the list of the archive directories that are in the root.
	 */
	public static List<String> getRootDirectories(ZipInputStream input) {
		List<String> result = new ArrayList<String>();
		try {
			boolean oneMore = true;
			while (oneMore) {
				ZipEntry zipEntry = input.getNextEntry();
				if (zipEntry == null) {
					oneMore = false;
				} else {
					if (zipEntry.isDirectory()) {
						// Drops the trailing '/' and looks for another. For "docs/", pos is -1 and
						// "docs" is added. For "docs/img/", pos is 4 and the entry is skipped. The
						// stream is read to its end and not closed.
						int pos = zipEntry.getName().substring(0, zipEntry.getName().length() - 1).lastIndexOf('/');
						if (pos < 1) {
							//Only one '/' and at the end.
							result.add(zipEntry.getName().substring(0, zipEntry.getName().length() - 1));
						}
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * Makes a zip file from a file or from a folder.
	 */
	public static File zip(File input) {
		// Place the zip next to the input
		File out = new File(input.getParentFile(),
				(input.isDirectory() ? input.getName() : FilenameUtils.getBaseName(input.getName())) + ".zip");
		zip(Collections.singleton(input), out);
		return out;
	}

	/**
	 * Makes a zip in out for the files(s) in input.
	 * Returns the set of the children that have not been added to the archive
	 * (because they don't exists).
	 */
	public static Set<File> zip(File input, File out) {
		return zip(Collections.singleton(input), out);
	}

	/**
	 * Makes a zip in out for the files(s) in input.
	 * Returns the set of the children that have not been added to the archive
	 * (because they don't exists).
	 */
	public static Set<File> zip(Set<File> input, File out) {
		try {
			// out must have a parent directory; it is created when absent.
			out.getParentFile().mkdirs();

			ZipFile zipFile = new ZipFile(out);
			Set<File> missingChildren = new HashSet<File>();
			ArrayList<File> toZipChildren = new ArrayList<File>();
			for (File inputChildren : input) {
				if (inputChildren.exists()) {
					toZipChildren.add(inputChildren);
				} else {
					missingChildren.add(inputChildren);
				}
			}
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
			ArrayList<File> toZipFiles = new ArrayList<File>();
			for (File child : toZipChildren) {
				if (child.isDirectory()) {
					// Each folder is added with its own call. Plain files are collected and added
					// in one call, which is skipped when there are none.
					zipFile.addFolder(child, parameters);
				} else {
					toZipFiles.add(child);
				}
			}
			if (!toZipFiles.isEmpty()) {
				zipFile.addFiles(toZipFiles, parameters);
			}
			return missingChildren;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Zip the set of files (folders in the set will be zipped with all their children)
	 * into the outputStream.  The stream is left open.  It is the caller's
	 * responsibility to close it.
	 */
	public static void zip(Set<File> inputs, OutputStream output) {
		ZipOutputStream zos = new ZipOutputStream(output);
		Set<String> entryNames = new HashSet<String>();
		for (File input : inputs) {
			// The offset is the parent path length plus the separator, so entry names begin with
			// the input's own name. For /home/u/docs, parent "/home/u" has length 7, giving 8, and
			// "/home/u/docs/a.txt" becomes "docs/a.txt". Names already collected are passed in so
			// a later input does not write a duplicate entry.
			entryNames.addAll(addFileInZip(input, zos, (input.getParentFile().getAbsolutePath()).length() + 1, entryNames));
		}
		// Write the central directory without closing the caller's stream
		if (!entryNames.isEmpty()) {
			try {
				zos.finish();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Zips the file and returns a stream for the newly created zip file.
	 * Caller is responsible for closing when done.
	 */
	public static InputStream zipAsStream(File input) {
		return new ByteArrayInputStream(zipAsByteArray(input));
	}

	/**
	 * Zips the set of files (folders in the set will be zipped with all their children)
	 * and returns a stream for the newly created zip file.
	 * Caller is responsible for closing when done.
	 */
	public static InputStream zipAsStream(Set<File> inputs) {
		return new ByteArrayInputStream(zipAsByteArray(inputs));
	}

	/**
	 * Zip the file, parameters are as for zip(Set, OutputStream);
	 */
	public static byte[] zipAsByteArray(File input) {
		return zipAsByteArray(Collections.singleton(input));
	}

	/**
	 * Zip the set of files (folders in the set will be zipped with all their children),
	 * parameters are as for zip(Set, OutputStream);
	 */
	public static byte[] zipAsByteArray(Set<File> inputs) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		zip(inputs, outputStream);
		return outputStream.toByteArray();
	}

	/**
	 * Adds the file in argument in the opened zos (at the given place).
	 * Basepath is the length of the path of the parent file, we don't want
	 * to save some part of the path.
	 * Add only the files that are not already in the zip stream.
	 * Returns the list of zip entry names.
	 */
	private static Set<String> addFileInZip(File input, ZipOutputStream zos, int basePathLength,
			Set<String> addedEntries) {
		Set<String> result = new HashSet<String>();
		if (!input.exists()) {
			return result;
		}
		try {
			// Backslashes become '/' so names match ZIP conventions on every platform. A trailing
			// '/' marks the entry as a directory.
			ZipEntry zipEntry = new ZipEntry(input.getAbsolutePath().substring(basePathLength).replace('\\', '/')
					+ (input.isDirectory() ? "/" : ""));
			// A directory already present is skipped together with all of its children.
			if (addedEntries != null && addedEntries.contains(zipEntry.getName())) {
				//Already Added
				return result;
			}
			zipEntry.setTime(input.lastModified());
			zos.putNextEntry(zipEntry);
			result.add(zipEntry.getName());
			if (!input.isDirectory()) {
				FileInputStream fileInputStream = new FileInputStream(input);
				try {
					IOUtils.copy(fileInputStream, zos);
				} finally {
					IOUtils.closeQuietly(fileInputStream);
					zos.closeEntry();
				}
			} else {
				// ZipOutputStream holds one open entry at a time, so the directory entry must be
				// closed before its children are added.
				zos.closeEntry();
				File[] children = input.listFiles();
				for (File childFile : children) {
					result.addAll(addFileInZip(childFile, zos, basePathLength, addedEntries));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	public static void removeFromZip(File zip, ZipFileToRemoveProvider zipEntriesInZipToRemove) {
		if (zip.exists() && zip.length() != 0L) {
			try {
	            ZipFile zipFile = new ZipFile(zip);
				// The loop walks a copy of the header list, so each removal leaves the list being
				// iterated unchanged.
				List<FileHeader> zipEntryList = new ArrayList<FileHeader>(zipFile.getFileHeaders());
				for (FileHeader entry : zipEntryList) {
					if (zipEntriesInZipToRemove.getMustRemove(entry.getFileName().trim())) {
						zipFile.removeFile(entry);
					}
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Zips one file into a new zip
	 */
	public static void zipOneFile(File file, File zipFile) throws IOException {
		final int BUFFER = 1024;
		byte data[] = new byte[BUFFER];

		FileOutputStream outputStream = new FileOutputStream(zipFile);
		ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);

		// Only the file's name is stored, with no directory part.
		ZipEntry zipEntry = new ZipEntry(file.getName());
		zipOutputStream.putNextEntry(zipEntry);

		FileInputStream fileInputStream = new FileInputStream(file);

		int count = 0;
		while ((count = fileInputStream.read(data)) > 0) {
			zipOutputStream.write(data, 0, count);
		}

		fileInputStream.close();
		zipOutputStream.closeEntry();
		// Closing writes the central directory. Without it the archive would be incomplete.
		zipOutputStream.close();
	}
}
