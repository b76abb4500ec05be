package org.synorel.speech.base.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.synorel.speech.base.TTSException;

/**
 * SpeechNavigator manager is to pause and resume all SpeechNavigator together
 * 
 * 
 * 
 */
public class SpeechNavigatorManager {

	/**
	 * Created on the first getManager call and shared by all callers after that.
	 */
	private static SpeechNavigatorManager instance;

	/**
	 * Weak references keep registration from holding navigators in memory. Cleared entries are
	 * pruned as they are found.
	 */
	private ArrayList<WeakReference<SpeechNavigator>> navigators;

	private ArrayList<WeakReference<SpeechNavigator>> pausedNavigators;

	private SpeechNavigatorManager() {
		navigators = new ArrayList<WeakReference<SpeechNavigator>>();
		pausedNavigators = new ArrayList<WeakReference<SpeechNavigator>>();
	}

	/**
	 * Gets navigator manager
	 * 
	 * @return navigator manager
	 */
	public static SpeechNavigatorManager getManager() {
		if (instance == null) {
			instance = new SpeechNavigatorManager();
		}
		return instance;
	}

	/**
	 * Registers new navigator
	 * 
	 * @param navigator
	 *            SpeechNavigator
	 */
	protected void register(SpeechNavigator navigator) {
		navigators.add(new WeakReference<SpeechNavigator>(navigator));

		// After a removal, c-- revisits the slot, because the next entry has shifted into it.
		for (int c = 0; c < navigators.size(); c++) {
			if (navigators.get(c).get() == null) {
				navigators.remove(c);
				c--;
			}
		}
	}

	/**
	 * Unregisters navigator
	 * 
	 * @param navigator
	 *            navigator to unregister
	 */
	protected void unregister(SpeechNavigator navigator) {

		for (int c = 0; c < navigators.size(); c++) {
			if (navigators.get(c).get() != null
					&& navigators.get(c).get() == navigator) {
				navigators.remove(c);
			}
		}

		for (int c = 0; c < pausedNavigators.size(); c++) {
			if (pausedNavigators.get(c).get() != null
					&& pausedNavigators.get(c).get() == navigator) {
				pausedNavigators.remove(c);
			}
		}
	}

	/**
	 * Pauses all SpeechNavigator
	 * 
	 * @throws TTSException
	 *             If SpeechNavigator cannot control TTSEngine
	 */
	public void pauseAll() throws TTSException {
		for (int c = 0; c < navigators.size(); c++) {
			WeakReference<SpeechNavigator> navigatorRef = navigators.get(c);
			SpeechNavigator currentNav = navigatorRef.get();
			if (currentNav == null) {
				navigators.remove(c);
				c--;
				continue;
			}
			if (currentNav.isSpeaking()) {
				currentNav.pause();
				// Only navigators that were speaking are recorded, so resume never starts one that
				// was idle. A second pauseAll does not add one twice, since it is no longer
				// speaking.
				pausedNavigators.add(navigatorRef);
			}
		}
	}

	/**
	 * Resumes all SpeechNavigator
	 * 
	 * @throws TTSException
	 *             If SpeechNavigator cannot control TTSEngine
	 */
	public void resume() throws TTSException {
		while (pausedNavigators.size() > 0) {
			// Each entry is removed before it is resumed. If resume throws, the rest stay queued
			// for the next call.
			SpeechNavigator navigator = pausedNavigators.remove(0).get();
			if (navigator != null) {
				navigator.resume();
			}
		}
	}
}
