/*
 * Keeps one reader and writer for the whole process. setConnexionElements must run before any
 * screen calls the getters, or those getters return null.
 */
package fr.pelriria.bluetoothraspclient.activities;

import android.app.Application;

import java.io.BufferedReader;
import java.io.PrintWriter;

public class MyApplication extends Application {

	private BufferedReader in;
	private PrintWriter out;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Initialise les éléments de connexion avec le RaspBerry 
	 */
	public void setConnexionElements(BufferedReader in, PrintWriter out) {
		this.in = in;
		this.out = out;
	}
	
	public BufferedReader getInput() {
		return in;
	}
	
	public PrintWriter getOutput() {
		return out;
	}
}
