/*
 * Turns scan results and simulated key sequences into input for the keyboard's current editor.
 * processScan builds a SequenceBuilder from the scan's default string, or through convertEntries
 * when a data modifier supplies a KeySequence. It can copy the text to the clipboard, then hands
 * the sequence through sendData to dispatchInput. sendResult and sendData can defer work by
 * posting retry runnables while no editor field is detected, and both clear the controller's
 * autoscan-active state once they have sent or scheduled.
 */
package com.milerio.android.barcodekbd;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.datamodifier.DataModifier;
import com.milerio.android.barcodekbd.keys.ClipboardCommand;
import com.milerio.android.barcodekbd.keys.CommandItem;
import com.milerio.android.barcodekbd.keys.DataEntry;
import com.milerio.android.barcodekbd.keys.DelayEntry;
import com.milerio.android.barcodekbd.keys.DelayItem;
import com.milerio.android.barcodekbd.keys.Entry;
import com.milerio.android.barcodekbd.keys.KeyEventEntry;
import com.milerio.android.barcodekbd.keys.KeyEventItem;
import com.milerio.android.barcodekbd.keys.KeyMapItem;
import com.milerio.android.barcodekbd.keys.KeySequence;
import com.milerio.android.barcodekbd.keys.MappingEntry;
import com.milerio.android.barcodekbd.keys.NowEntry;
import com.milerio.android.barcodekbd.keys.SelectAllEntry;
import com.milerio.android.barcodekbd.keys.SequenceBuilder;
import com.milerio.android.barcodekbd.keys.SequenceItem;
import com.milerio.android.barcodekbd.keys.StringItem;
import com.milerio.android.barcodekbd.keys.TextEntry;
import com.milerio.android.barcodekbd.scandata.ScanData;
import com.milerio.android.barcodekbd.scandata.ScanDataResolver;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class InputSender {

	/**
	 * Read and cleared by the SELECT_ALL and COPY commands in dispatchInput. When true, COPY puts
	 * the keyboard's selected text straight onto the clipboard instead of running the editor's
	 * copy action.
	 */
	boolean pendingCopy = false;

	protected static Logger log = LoggerRegistry.getLogger("TEC-IT " + InputSender.class.getSimpleName());

	private CameraKeyboard keyboard;
	private ScanDeviceController scanController;
	private CameraConfiguration settings;
	/**
	 * Virtual-keyboard character map that toKeyEvents uses to turn each character into its key
	 * events.
	 */
	private KeyCharacterMap charMap;
	/**
	 * Null until setDataModifier is called. While null, processScan sends only the scan's default
	 * string as plain text.
	 */
	private DataModifier dataModifier;

	protected InputSender(CameraKeyboard keyboard) {
		this.keyboard = keyboard;
		this.scanController = keyboard.getScanDevice();
		this.settings = CameraConfiguration.getInstance();
		this.charMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		this.dataModifier = null;
	}

	private List<KeyEvent> toKeyEvents(String text, boolean forMissingChars) {

		List<KeyEvent> keyEvents = new ArrayList<KeyEvent>();

		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				KeyEvent[] ke = charMap.getEvents(new char[] { c });
				if (ke == null) {
					if (forMissingChars) {
						if (c < 256) {
							keyEvents.addAll(toKeyEvents(String.format("\\x%02x", (int) c), false));
						} else {
							keyEvents.addAll(toKeyEvents(String.format("\\u%04x", (int) c), false));
						}
					}
					continue;
				}
				Collections.addAll(keyEvents, ke);
			}
		}

		return keyEvents;
	}

	/**
	 * The editor counts as present when fieldId or imeOptions is non-zero or the initial selection
	 * start is non-negative, so an EditorInfo with all default values means no field. A null
	 * EditorInfo would throw here.
	 */
	private boolean hasEditorField() {
		EditorInfo ei = keyboard.getCurrentInputEditorInfo();
		return ei.fieldId != 0 || ei.imeOptions != 0 || ei.initialSelStart >= 0;
	}

	protected CameraKeyboard getKeyboard() {
		return keyboard;
	}

	/**
	 * Formats the current moment with the device's date and time formats joined by one space.
	 * convertEntries uses it for NowEntry items.
	 */
	protected String getDateTimeString() {
		Date now = new Date();
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(keyboard);
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(keyboard);
		return dateFormat.format(now) + " " + timeFormat.format(now);
	}

	/**
	 * With forceSend the scan is processed at once. Otherwise it goes to sendResultDelayed with a
	 * retry budget of 20 and a delay of 50 ms. The autoscan-active flag is cleared straight after,
	 * even when processing has only been scheduled.
	 */
	void sendResult(ScanDataResolver sdr, boolean forceSend) {
		if (forceSend) {
			processScan(sdr); // always send at full speed, ASAP
		} else {
			sendResultDelayed(sdr, 20, 50);
		}
		scanController.clearAutoscanActive();
	}

	/**
	 * While no editor field is detected and retry is above zero, a DecodeRetryRunnable is posted
	 * after delay ms on a Handler bound to the calling thread's Looper. With retry at 0 the scan
	 * is processed whether or not a field exists.
	 */
	void sendResultDelayed(ScanDataResolver sdr, int retry, int delay) {
		// the INPUT SHOULD HAVE FOCUS !!! Retry later while no editor field is available
		if (!hasEditorField() && retry > 0) {
			new Handler().postDelayed(new DecodeRetryRunnable(this, sdr, retry, delay), delay);
		} else {
			processScan(sdr);
		}
	}

	protected KeyCharacterMap getCharMap() {
		return charMap;
	}

	/**
	 * Marks the range 0 to Integer.MAX_VALUE as composing and replaces it with empty text, which
	 * removes that text from the editor before new input is committed.
	 */
	void clearComposingText() {
		final InputConnection ic = keyboard.getCurrentInputConnection();
		if (ic != null) {
			ic.setComposingRegion(0, Integer.MAX_VALUE);
			ic.setComposingText("", 1);
			ic.finishComposingText();
		}
	}

	/* Get and process the scanned or NFC data and simulations on one place */
	public void sendData(final SequenceBuilder data, boolean useKeyStrokes, boolean forceSend) {
		// Uses the same deferral scheme as sendResult: forceSend dispatches immediately, otherwise
		// there are 20 retries 50 ms apart. The autoscan flag is cleared in both cases.
		log.error("SendDataToInput: useKey: " + Boolean.valueOf(useKeyStrokes));
		if (forceSend) {
			dispatchInput(data, useKeyStrokes);
		} else {
			sendDataDelayed(data, useKeyStrokes, 20, 50);
		}
		scanController.clearAutoscanActive();
	}

	void sendDataDelayed(final SequenceBuilder data, boolean useKeyStrokes, int retry, int delay) {
		// Posts a DelayedCaptureRunnable carrying the data, the keystroke choice, the retry count
		// and the delay while no editor field exists; otherwise it dispatches right away.
		if (!hasEditorField() && retry > 0) {
			new Handler().postDelayed(new DelayedCaptureRunnable(this, data, useKeyStrokes, retry, delay), delay);
		} else {
			dispatchInput(data, useKeyStrokes);
		}
	}

	/**
	 * Sends the items in order to the current InputConnection and returns true only if the calls
	 * report success. With no connection or no data nothing is sent and the result is false.
	 * useKey chooses key events over committed text for strings and key maps, and a finished
	 * KeyEventItem is always sent as key events.
	 */
	@SuppressLint("InlinedApi")
	private boolean dispatchInput(SequenceBuilder data, boolean useKey) {

		InputConnection ic = keyboard.getCurrentInputConnection();
		boolean resultStatus = false;
		boolean operationStatus;
		if (ic != null && data != null) {

			resultStatus = true;

			for (SequenceItem item : data.getItems()) {
				if (item instanceof StringItem) {
					if (useKey) {
						for (KeyEvent ke : item.resolveEvents()) {
							log.error("Input as key: " + ke.getKeyCode());
							// The non-short-circuit & makes sure every key event is still sent
							// after an earlier one fails.
							resultStatus = ic.sendKeyEvent(ke) & resultStatus;
						}
					} else {
						String text = ((StringItem) item).getText();
						log.warn("Input as text: " + text);
						// Each text commit is wrapped in its own batch edit.
						operationStatus = ic.beginBatchEdit();
						resultStatus = ic.commitText(text, 1) & operationStatus;
						operationStatus = ic.endBatchEdit();
						resultStatus = operationStatus & resultStatus;
					}
				} else if (item instanceof KeyEventItem) {
					String text = ((KeyEventItem) item).getText();
					if (item.isFinished() || useKey) {
						for (KeyEvent ke : item.resolveEvents()) {
							log.error("Input keyevent:" + ke.getKeyCode());
							resultStatus = ic.sendKeyEvent(ke) & resultStatus;
						}
					} else {
						log.error("Input Key as text: " + text);
						operationStatus = ic.beginBatchEdit();
						resultStatus = ic.commitText(text, 1) & operationStatus;
						operationStatus = ic.endBatchEdit();
						resultStatus = operationStatus & resultStatus;
					}
				} else if (item instanceof DelayItem) {
					// The sleep blocks the calling thread for the given milliseconds. An interrupt
					// marks the result as failed, but the remaining items are still sent.
					long delay = ((DelayItem) item).getDelay();
					try {
						Thread.sleep(delay);
						operationStatus = true;
					} catch (InterruptedException e) {
						operationStatus = false;
					}
					resultStatus = operationStatus & resultStatus;
				} else if (item instanceof CommandItem) {
					log.error("Input command:" + ((CommandItem) item).getCommand());
					switch (((CommandItem) item).getCommand()) {
					case SELECT_ALL:
						pendingCopy = false;
						operationStatus = ic.performContextMenuAction(android.R.id.selectAll);
						break;
					case COPY:
						// With pendingCopy set, the selected text is placed on the clipboard under
						// the label BSK, and the command counts as successful even when nothing is
						// selected. Otherwise the editor's own copy action runs.
						if (pendingCopy) {
							CharSequence selectedText = keyboard.getSelectedText2();
							if (selectedText != null && selectedText.length() > 0) {
								ClipboardManager cm = (ClipboardManager) keyboard.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
								if (cm != null) {
									cm.setPrimaryClip(ClipData.newPlainText("BSK", selectedText));
								}
							}
							pendingCopy = false;
							operationStatus = true;
						} else {
							operationStatus = ic.performContextMenuAction(android.R.id.copy);
						}
						break;
					case PASTE:
						// In key mode the text of the last clipboard item is typed as key events,
						// and toKeyEvents escapes any character it cannot map. An empty or missing
						// clip sends nothing and still counts as success. In text mode the
						// editor's paste action is used.
						if (useKey) {
							operationStatus = true;
							ClipboardManager cm = (ClipboardManager) keyboard.getApplicationContext()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							if (cm != null) {
								ClipData clip = cm.getPrimaryClip();
								if (clip != null) {
									CharSequence clipText = clip.getItemAt(clip.getItemCount() - 1).getText();
									String pasteData = clipText == null ? null : clipText.toString();
									for (KeyEvent ke : toKeyEvents(pasteData, true)) {
										operationStatus = ic.sendKeyEvent(ke) & operationStatus;
									}
								}
							}
						} else {
							operationStatus = ic.performContextMenuAction(android.R.id.paste);
						}
						break;
					// Commands other than these three skip the status update and move on to the
					// next item.
					default:
						continue;
					}
					resultStatus = operationStatus & resultStatus;
				} else if (item instanceof KeyMapItem) {
					if (useKey) {
						for (KeyEvent ke : item.resolveEvents()) {
							resultStatus = ic.sendKeyEvent(ke) & resultStatus;
						}
					} else {
						// In text mode a key mapping is committed as the text it decodes to.
						String mapText = ((KeyMapItem) item).getMapping().decodeToText();
						operationStatus = ic.beginBatchEdit();
						resultStatus = ic.commitText(mapText, 1) & operationStatus;
						operationStatus = ic.endBatchEdit();
						resultStatus = operationStatus & resultStatus;
					}
				}
			}
		}
		return resultStatus;
	}

	/* Convert simulate key entries to scan data */
	public SequenceBuilder convertEntries(KeySequence keysequence, ScanDataResolver sdr, boolean useKey) {
		// Walks the entries in order. DataEntry text is resolved against sdr and NowEntry becomes
		// the current date and time, and both text kinds follow useKey. Volume up and down adjust
		// the system stream at once, showing the volume UI, and add nothing to the sequence. Copy
		// and paste keys become clipboard commands, and other keys become count down/up taps.
		// Unsupported entries are logged and skipped.
		SequenceBuilder data = new SequenceBuilder();
		Entry entry;
		for (int i = 0; i < keysequence.getCommandCount(); i++) {
			entry = keysequence.getCommand(i);
			if (entry instanceof DataEntry) {
				String resolvedText = sdr.resolve(((DataEntry) entry).getText());
				data.append(textToData(resolvedText, useKey));
			} else if (entry instanceof DelayEntry) {
				data.addDelay(((DelayEntry) entry).getDelay());
			} else if (entry instanceof KeyEventEntry) {
				KeyEventEntry keyEntry = ((KeyEventEntry) entry);
				if (keyEntry.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
					try {
						AudioManager amanager = (AudioManager) keyboard.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
						if (amanager != null) {
							amanager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
						}
					} catch (Exception e) {
						// INTENTIONALLY EMPTY.
					}
				} else if (keyEntry.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
					AudioManager amanager = (AudioManager) keyboard.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
					if (amanager != null) {
						amanager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					}
				} else if (keyEntry.getKeyCode() == KeyEvent.KEYCODE_COPY) {
					data.addCommand(ClipboardCommand.COPY);
				} else if (keyEntry.getKeyCode() == KeyEvent.KEYCODE_PASTE) {
					data.addCommand(ClipboardCommand.PASTE);
				} else {
					data.append(keyTapSequence(keyEntry.getKeyCode(), keyEntry.getCount()));
				}
			} else if (entry instanceof NowEntry) {
				String resolvedText = getDateTimeString();
				data.append(textToData(resolvedText, useKey));
			} else if (entry instanceof TextEntry) {
				String resolvedText = ((TextEntry) entry).getText();
				data.append(textToData(resolvedText, useKey));
			} else if (entry instanceof SelectAllEntry) {
				data.addCommand(ClipboardCommand.SELECT_ALL);
			} else if (entry instanceof MappingEntry) {
				data.addMapping(((MappingEntry) entry).getMapping());
			} else {
				TApplication.logError("SimulateKeys.KeyEntry unsupported: " + entry);
			}
		}
		return data;
	}

	/**
	 * Null text gives an empty builder, so a missing resolved value appends nothing.
	 */
	protected SequenceBuilder textToData(String text, boolean useKey) {
		SequenceBuilder data = new SequenceBuilder();
		if (text != null) {
			data.addText(text, useKey);
		}
		return data;
	}

	/**
	 * Each repetition adds one ACTION_DOWN and one ACTION_UP event for the key code, so a count of
	 * 2 gives four events and a count of zero or less gives none.
	 */
	protected SequenceBuilder keyTapSequence(int keyCode, int count) {
		SequenceBuilder data = new SequenceBuilder();
		for (int c = 0; c < count; c++) {
			SequenceBuilder tmpData = new SequenceBuilder();
			tmpData.addKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			tmpData.addKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			data.append(tmpData);
		}
		return data;
	}

	void setDataModifier(DataModifier dataModifier) {
		this.dataModifier = dataModifier;
	}

	/**
	 * While autoscan is active, leftover composing text is cleared before the new data is built.
	 */
	private void processScan(final ScanDataResolver sdr) {
		if (scanController.isAutoscanActive()) {
			clearComposingText();
		}

		// Check for data modifier
		final KeySequence processing = dataModifier == null ? null : dataModifier.getCommand();

		// Without a modifier command the default string is sent as text, and sdr must then be a
		// ScanData or the cast throws. With a command, isUserEditable decides whether the text
		// parts are built as keystrokes.
		SequenceBuilder data = new SequenceBuilder();
		boolean useKey = false;
		if (processing == null) {
			data.append(textToData(((ScanData) sdr).getDefaultString(), useKey));
		} else {
			useKey = dataModifier.isUserEditable();
			data.append(convertEntries(processing, sdr, useKey));
		}

		// Only StringItem text is collected for the clipboard, leaving out key events, delays,
		// commands and mappings. Nothing is copied when no text results.
		if (settings.isCopyToClipboard()) {
			StringBuilder textOnly = new StringBuilder();
			for (SequenceItem item : data.getItems()) {
				if (item instanceof StringItem) {
					textOnly.append(((StringItem) item).getText());
				}
			}
			if (textOnly.length() > 0) {
				ClipboardManager cm = (ClipboardManager) keyboard.getSystemService(Context.CLIPBOARD_SERVICE);
				if (cm != null) {
					cm.setPrimaryClip(ClipData.newPlainText("Scan Data", textOnly));
				}
			}
		}
		// The dispatch uses keystrokes only when a modifier is set and enabled, whatever useKey
		// was used while building. forceSend is true, so sendData dispatches at once and clears
		// the autoscan flag again.
		boolean useSideEffects = false;
		if (dataModifier != null && dataModifier.isEnabled()) {
			useSideEffects = true;
		}

		sendData(data, useSideEffects, true);
	}

	void setScanController(ScanDeviceController scanController) {
		this.scanController = scanController;
	}
}
