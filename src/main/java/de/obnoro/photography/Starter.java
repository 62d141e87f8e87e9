/*
 * Loads the Client class through its own URLClassLoader over a build-output directory and calls
 * its static main with a debug flag.
 */
package de.obnoro.photography;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class Starter {

	public Starter() {
	}

	public void start() throws Exception {
		URL url = new URL("file:///E:/Programmierung/Java/Stock Photo Manager/build/classes/");
		URLClassLoader classLoader = new URLClassLoader(new URL[] {url});
		Class clientClass = classLoader.loadClass("de.obnoro.photography.Client");
		Method main = clientClass.getMethod("main", new Class[] {String[].class});
		System.out.println("" + main.toGenericString());
		String[] args = {"-debug"};
		// Wrapping args in an Object array makes invoke pass it as main's single String[] argument
		// instead of spreading its elements.
		Object[] para = {args};
		// The receiver is null because main is static.
		main.invoke(null, para);
		System.out.println("        fertig");
	}

	public static void main(String[] args) {
		try {
			Starter test = new Starter();
			test.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
