/*
 * Converts a parsed KeySequence into a SequenceBuilder that the InputSender base can replay on the
 * CameraKeyboard. buildKeySequence walks the entries in order. For each one it appends resolved
 * scan data, fixed text, the current date-time string, a delay, a select-all command, a mapping or
 * key taps. textToData and keyTapSequence override the base hooks that wrap text and key presses.
 * Key-event entries also attach text taken from the clipboard, from the character map or from a
 * list of lines the caller supplies.
 */
package com.milerio.bluepiano.barcodekbd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.CameraKeyboard;
import com.milerio.android.barcodekbd.InputSender;
import com.milerio.android.barcodekbd.keys.ClipboardCommand;
import com.milerio.android.barcodekbd.keys.DataEntry;
import com.milerio.android.barcodekbd.keys.DelayEntry;
import com.milerio.android.barcodekbd.keys.Entry;
import com.milerio.android.barcodekbd.keys.KeyEventEntry;
import com.milerio.android.barcodekbd.keys.KeySequence;
import com.milerio.android.barcodekbd.keys.MappingEntry;
import com.milerio.android.barcodekbd.keys.NowEntry;
import com.milerio.android.barcodekbd.keys.SelectAllEntry;
import com.milerio.android.barcodekbd.keys.SequenceBuilder;
import com.milerio.android.barcodekbd.keys.TextEntry;
import com.milerio.android.barcodekbd.scandata.ScanDataResolver;

import java.util.List;

public class KeySequenceSimulator extends InputSender {

	private KeySequenceSimulator(CameraKeyboard aKeyboard) {
		super(aKeyboard);
	}

	public static KeySequenceSimulator create(CameraKeyboard aKeyboard) {
		return new KeySequenceSimulator(aKeyboard);
	}



	/**
	 * aTypeText is passed on as the send flag for data, date and text entries, but text attached
	 * to key taps is always added with false. textVector must hold a line for every key-event
	 * entry whose key maps to no character.
	 */
	SequenceBuilder buildKeySequence(final KeySequence aSequence, final ScanDataResolver aResolver, final boolean aTypeText, List textVector) {
		final SequenceBuilder result = new SequenceBuilder();

		int textVectorIndex = 0;

		for (int i = 0; i < aSequence.getCommandCount(); i++) {

			final Entry c = aSequence.getCommand(i);

			if (c instanceof DataEntry)
				result.append(textToData(aResolver.resolve(((DataEntry) c).getText()), aTypeText));

			else if (c instanceof DelayEntry)
				result.addDelay(((DelayEntry) c).getDelay());

			else if (c instanceof KeyEventEntry) {
				KeyEventEntry ke = (KeyEventEntry) c;
				SequenceBuilder cseq = keyTapSequence(ke.getKeyCode(), ke.getCount());
				// For a paste key, the text of the last item in the primary clip follows the tap.
				// An empty clipboard, or an item without text, leaves only the key events.
				if (ke.getKeyCode() == KeyEvent.KEYCODE_PASTE) {
					ClipboardManager cbm = (ClipboardManager) getKeyboard().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData cbData = cbm.getPrimaryClip();
					if (cbData != null) {
						CharSequence clipText=cbData.getItemAt(cbData.getItemCount()-1).getText();
						if (clipText != null)
							cseq.addText(clipText.toString(), false);
					}
				}
				else {
					String tline = null;
					int keyCode=ke.getKeyCode();
					try {
						// The character map is queried with no meta state. A result of 0 means the
						// key yields no character and becomes "". Character.toChars turns a code
						// point above U+FFFF into a surrogate pair. Any exception leaves tline
						// null, so both the empty and the failed case fall back to the text line.
						int charValue=getCharMap().get(keyCode, 0);
						tline = charValue==0?"":String.valueOf(Character.toChars(charValue));
					} catch (Throwable ex) {
						ex.printStackTrace();
						tline=null;
					}
					if (TextUtils.isEmpty(tline)) {
						// A key without a character sends the line at the current index; the
						// index advances for every key event entry.
						tline = (String)textVector.get(textVectorIndex);
					}
					cseq.addText(tline, false);
				}
				result.append(cseq);
				textVectorIndex++; // one text line per key event entry
			}
			else if (c instanceof NowEntry)
				result.append(textToData(getDateTimeString(), aTypeText));

			else if (c instanceof TextEntry)
				result.append(textToData(((TextEntry) c).getText(), aTypeText));

			else if (c instanceof SelectAllEntry)
				result.addCommand(ClipboardCommand.SELECT_ALL);

			else if (c instanceof MappingEntry)
				result.addMapping(((MappingEntry) c).getMapping());

			else
				TApplication.logError("SimulateKeys.KeyEntry unsupported: " + c);
		}

		return result;
	}


	@Override
	protected SequenceBuilder textToData(String aData, boolean aSend) {

		// A null string yields an empty builder, so a data entry that resolves to null adds
		// nothing to the sequence.
		SequenceBuilder result = new SequenceBuilder();

		if (aData != null)
			result.addText(aData, aSend);

		return result;
	}

	@Override
	protected SequenceBuilder keyTapSequence(int aKeyCode, int aTapCount) {

		SequenceBuilder result = new SequenceBuilder();

		// Each tap is a down event followed by an up event. A count of 3 gives six events, and a
		// count of 0 or less gives an empty builder.
		for(int i=0; i<aTapCount; ++i) {

			SequenceBuilder seq = new SequenceBuilder();

			seq.addKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, aKeyCode));
			seq.addKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,   aKeyCode));

			result.append(seq);
		}

		return result;
	}


}
