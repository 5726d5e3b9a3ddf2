/*
 * A thread-safe FIFO of JSON objects that mirrors itself to a file, one shared instance per file
 * name, stored in the app cache directory. Each object is one line of JSON text in "<name>.q". The
 * constructor reloads that file. Each add, offer, poll, remove and peek then rewrites the whole
 * file from toString under a lock on the file. Clearing deletes the file.
 */
package com.ads.util;

import android.content.Context;

import com.ads.log.AdsSdkLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * The raw element type is cast to JSONObject in the overrides, so adding any other type throws
 * ClassCastException.
 */
public class FileQueue extends ConcurrentLinkedQueue
{
	/**
	 * Created on first use in getInstance and keyed by the bare file name, so one name always maps
	 * to one queue.
	 */
	private static ConcurrentHashMap<String, FileQueue> instances;
	private File file;

	@Override
	public boolean add(Object obj) {
		return addAndSave((JSONObject) obj);
	}

	@Override
	public boolean offer(Object obj) {
		return offerAndSave((JSONObject) obj);
	}

	
	@Override
	public Object peek() {
		return peekHead();
	}

	@Override
	public Object poll() {
		return pollHead();
	}

	@Override
	public Object remove() {
		return removeHead();
	}

	
	
	/**
	 * Synchronized so that concurrent first calls for one name build only one queue; the context
	 * matters only on that first call.
	 */
	public static synchronized FileQueue getInstance(String filename, Context context) {
		
		if(instances == null){
			instances = new ConcurrentHashMap<String, FileQueue>();
		}
		if(instances.get(filename) == null ){			
			FileQueue instance = new FileQueue(filename, context.getApplicationContext().getCacheDir().getAbsolutePath());
			instances.put(filename, instance);
			return instance;
		}else{
			return instances.get(filename);
					
		}
				
	}
	
	private FileQueue(String filename, String path)
	{
		// For the name "events" this is <cacheDir>/events.q.
		file = new File(path, filename + ".q");

		if(file.exists()) {
			try (FileInputStream fstream = new FileInputStream(getFilePath());
			     BufferedReader br = new BufferedReader(new InputStreamReader(fstream)))
			{
	
			    String line;
			    while((line = br.readLine()) != null) {
			    	JSONObject json = new JSONObject(line);
			    	// Restored lines are saved once reading has ended; a malformed line stops loading,
			    	// keeping the entries before it.
			    	super.offer(json);
			    }
			} catch(Exception e) {}
			// Rewriting right after loading makes the file match memory, so any lines after a
			// malformed one are gone.
			persist();
		}
	}
	
	public String getFilePath()
	{
		return file.getPath();
	}
	
	public void persist()
	{
		writeFile(0);	// 0 .. retry num
	} 
	
	/**
	 * FileWriter truncates, so every call replaces the whole file; starting from 0, the recursive
	 * retries allow at most four attempts.
	 */
	public void writeFile(int retryNum)
	{
		synchronized(file)
		{
			if(!file.exists())
			{
				AdsSdkLog.debug("VeltaNexFileBasedQueue file is not exists. make:"+file.getPath());
				
				if(!file.getParentFile().exists())
				{
					file.getParentFile().mkdirs();
				}
				
				try {
					file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			try (FileWriter fw = new FileWriter(file))
			{
				fw.write(toString());
			}
			catch(Exception e)
			{
				// retry
				if(retryNum < 3)
				{
					AdsSdkLog.debug("VeltaNexFileBasedQueue cannot write "+file.getPath()+". retry:"+retryNum);

					writeFile(retryNum+1);
				}

				AdsSdkLog.debug("VeltaNexFileBasedQueue cannot write "+file.getPath()+".");
			}
		}
	}
	
	public boolean addAndSave(JSONObject json)
	{
		boolean ret = super.add(json);
		persist();
		
		return ret;
	}
	
	public boolean offerAndSave(JSONObject json)
	{
		boolean ret = super.offer(json);
		persist();

		return ret;
	}
	
	public JSONObject removeHead()
	{
		// On an empty queue this throws NoSuchElementException, while pollHead returns null; the
		// file is rewritten only after a successful remove.
		JSONObject ret = (JSONObject) super.remove();
		persist();
		
		return ret;
	}
	
	@Override
	public boolean remove(Object obj)
	{ 
		boolean ret = super.remove(obj);
		persist();
		
		return ret;
	}
	
	public JSONObject pollHead()
	{
		JSONObject ret = (JSONObject) super.poll();
		persist();
		
		return ret;
	}
	
	public JSONObject peekHead()
	{
		JSONObject ret = (JSONObject) super.peek();
		// Even peek rewrites the file, though it changes nothing.
		persist();
		
		return ret;
	}

    /**
     * This is the file format the constructor reads back: each object followed by "\n", and "" for
     * an empty queue.
     */
    @Override
	public String toString() {
    	String ret = "";
    	Iterator<Object> iter = iterator();
    	while(iter.hasNext()){
    		ret += ((JSONObject) iter.next()).toString() + "\n";
    	}
    	
    	return ret;
    }
       
    @Override
    public void clear()
    {
    	super.clear();   
    	// The next persist call recreates the missing file through writeFile.
    	file.delete();
    }
}
