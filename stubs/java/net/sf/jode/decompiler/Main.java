/*
 * Stand-in for the JODE decompiler's net.sf.jode.decompiler.Main, which no registry serves.
 * It offers only the one member DecompilerWrapper calls and hands the work on to the CFR
 * decompiler (org.benf:cfr), so the source shown is decompiled from the class file's bytes.
 */
package net.sf.jode.decompiler;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.benf.cfr.reader.api.CfrDriver;

public class Main {

	/**
	 * args[0] is the class root, args[1] the dotted class name; writes root/a/b/C.java and returns
	 * true when that file exists afterwards.
	 */
	public static boolean decompile(String[] args) {
		String root = args[0];
		String path = args[1].replace('.', File.separatorChar);
		File classFile = new File(root, path + ".class");
		if (!classFile.isFile()) {
			return false;
		}
		File javaFile = new File(root, path + ".java");
		javaFile.delete();
		Map<String, String> options = new HashMap<>();
		options.put("outputdir", root);
		options.put("silent", "true");
		options.put("clobber", "true");
		new CfrDriver.Builder().withOptions(options).build()
				.analyse(Collections.singletonList(classFile.getPath()));
		new File(root, "summary.txt").delete();
		return javaFile.isFile();
	}
}
