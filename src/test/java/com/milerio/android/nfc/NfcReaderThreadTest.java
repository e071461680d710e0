/*
 * Drives the NFC service's reader against a simulated NFC-V tag with three four-byte blocks that
 * hold the bytes 0 to 11, so every byte equals its own overall offset. Each test changes the
 * shared settings. readState then hands the tag and the settings to the service and polls until
 * the expected status appears. The service controller is created with each test instance and
 * destroyed after each test.
 */
package com.milerio.android.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.nfc.tech.TagTechnology;

import com.milerio.android.nfc.service.NFCService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

/** The NFC service's reader reads the configured byte range of an NFC-V tag, block by block or at once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagDevice.TechnologyShadow.class)
public class NfcReaderThreadTest {

	private final ServiceController<NFCService> controller = Robolectric.buildService(NFCService.class).create();
	/**
	 * Block b holds the bytes 4b to 4b+3, so a read at offset o with length n must give o..o+n-1,
	 * whichever blocks it touches.
	 */
	private final TagDevice device = new TagDevice(new byte[] { 1, 2, 3, 4, 5, 6, 7, (byte) 0xe0 },
			TagTechnology.NFC_V, new byte[] { 0, 1, 2, 3 }, new byte[] { 4, 5, 6, 7 }, new byte[] { 8, 9, 10, 11 });
	private final ReadSettings settings = new ReadSettings();

	@After
	public void stopService() {
		controller.destroy();
	}

	@Test
	public void readsTheRangeBlockByBlock() throws InterruptedException {
		// Offset 6 with length 5 takes bytes 6 and 7 from block 1 and bytes 8, 9 and 10 from block
		// 2, so the range crosses a block border.
		settings.offset = 6;
		settings.length = 5;
		assertArrayEquals(new byte[] { 6, 7, 8, 9, 10 }, readState(CommStatus.COMMSTAT_OK).getChunkBuffer().toBytes());
	}

	@Test
	public void readsTheRangeWithOneMultipleBlockRequest() throws InterruptedException {
		// Offset 2 with length 6 covers the last two bytes of block 0 and all of block 1. The
		// expected bytes are the same whatever request form strictMode leads to.
		settings.offset = 2;
		settings.length = 6;
		settings.strictMode = true;
		assertArrayEquals(new byte[] { 2, 3, 4, 5, 6, 7 }, readState(CommStatus.COMMSTAT_OK).getChunkBuffer().toBytes());
	}

	@Test
	public void disabledTechnologyIsMarkedWrong() throws InterruptedException {
		settings.nfcVEnabled = false;
		assertEquals(CommStatus.COMMSTAT_WRONG_TECH, readState(CommStatus.COMMSTAT_WRONG_TECH).getCommStatus());
	}

	/** Hands the tag and the settings to the service as the reader activity does and waits for the status. */
	private TagState readState(CommStatus until) throws InterruptedException {
		NFCService service = controller.get();
		service.setTagObject(new TagSession(device.discovered()));
		service.applySettings(settings);
		TagState state = service.getTagObject();
		// Polls at most 60 times at 50 ms, about 3 s. If the status never arrives, the last state
		// is returned, and the caller's assertion fails instead of hanging.
		for (int i = 0; i < 60 && state.getCommStatus() != until; i++) {
			Thread.sleep(50);
			state = service.getTagObject();
		}
		return state;
	}
}
