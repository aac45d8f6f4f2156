package com.evdazo.android.commonsplugin.service;

import android.os.FileObserver;
import android.util.Log;

import com.evdazo.IMclIoTriggerListener;
import com.evdazo.IMclIoTriggerProvider;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclReleasableVariant;
import com.evdazo.MclVariantVectorMutable;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * IO trigger provider of the file system: the trigger "FILE:&lt;path&gt;" fires when a file appears in the directory
 * &lt;path&gt; (aliases allowed), or when the file &lt;path&gt; itself appears. The event carries the full path of the file.
 */
public class MclIoTriggerFileSystemProvider implements IMclIoTriggerProvider {
	private static final String TAG = "MclDroidJava";
	private static final String prefix = "FILE";
	private final Map<IMclIoTriggerListener, FileObserver> observers = new HashMap<IMclIoTriggerListener, FileObserver>();

	public String GetPrefix() {
		return prefix;
	}

	@Override
	public boolean Setup(long mainInterpreterPeer, String triggerName, String triggerSetup) {
		return true;
	}

	@Override
	public synchronized boolean StartListener(final String triggerName, final IMclIoTriggerListener listener) {
		String location = MclEngineProxy.GetFileLocation(triggerName);
		if (location == null || location.length() == 0) {
			Log.w(TAG, "File system trigger: cannot resolve " + triggerName);
			return false;
		}
		File watched = new File(location);
		final File directory = watched.isDirectory() ? watched : watched.getParentFile();
		final String fileName = watched.isDirectory() ? null : watched.getName();
		if (directory == null || !directory.isDirectory()) {
			Log.w(TAG, "File system trigger: no directory " + location);
			return false;
		}
		FileObserver observer = new FileObserver(directory.getPath(), FileObserver.CREATE | FileObserver.MOVED_TO) {
			@Override
			public void onEvent(int event, String path) {
				if (path == null || (fileName != null && !fileName.equals(path))) {
					return;
				}
				MclVariantVectorMutable eventParams = MclVariantVectorMutable.Create();
				MclReleasableVariant variant = MclReleasableVariant.Create();
				variant.Set(new File(directory, path).getPath());
				eventParams.Append(variant);
				listener.OnIoTrigger(prefix + ":" + triggerName, eventParams, null);
				eventParams.Release();
			}
		};
		StopListener(listener);
		observers.put(listener, observer);
		observer.startWatching();
		return true;
	}

	@Override
	public synchronized boolean StopListener(IMclIoTriggerListener listener) {
		Iterator<Map.Entry<IMclIoTriggerListener, FileObserver>> entries = observers.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<IMclIoTriggerListener, FileObserver> entry = entries.next();
			if (entry.getKey().areSame(listener)) {
				entry.getValue().stopWatching();
				entries.remove();
				return true;
			}
		}
		return false;
	}

	@Override
	public void OnInterpreterDetach(long mainInterpreterPeer) {
	}
}
