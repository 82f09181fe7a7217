/*
 * Robolectric tests of the direct ringback calls in RingbackManagerInterface, made against the
 * MusicServer test server as one subscriber at a time. Every test starts as the HostApp.IMSI
 * subscriber, and as() swaps the app for another SIM's, so later calls speak for that subscriber.
 * Each test first changes server state through orders, deletes or cancels, then reads it back
 * through the box, default-ring, policy or month queries. Callback orders go through
 * OrderCallTest.order, and month subscriptions are checked by OrderCallTest.assertMonthly. Paid
 * steps give 401 until HostApp.answerPaid(true) makes the host answer as paid.
 */
package com.cmsc.cmmusic.common;

import static com.cmsc.cmmusic.common.OrderCallTest.FILES;
import static com.cmsc.cmmusic.common.OrderCallTest.assertMonthly;
import static com.cmsc.cmmusic.common.OrderCallTest.order;
import static com.cmsc.cmmusic.common.OrderCallTest.value;
import static com.cmsc.cmmusic.common.OrderCallTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.OwnRingRsp;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MusicServer;

/** The direct ringback calls: orders, box, month, gears and own (DIY) rings. */
@RunWith(RobolectricTestRunner.class)
public class RingbackCallTest {

	/**
	 * MONTH is the ringback month that subscriber 2 holds; OTHER_MONTH is one that subscriber 2
	 * does not hold, so its policy and opening can be queried.
	 */
	static final String MONTH = "600927020000006401", OTHER_MONTH = "600927020000006402";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;

	@Before
	public void setUp() throws Exception {
		// Every test begins as the default host subscriber; tests that need subscriber 2 or 3
		// switch with as() before their first call.
		as(HostApp.IMSI);
	}

	private void as(String imsi) throws Exception {
		// Replaces app, so every call after this one is made for the given IMSI.
		app = OrderCallTest.initialised(imsi);
	}

	private static List<String> crbtIds(CrbtListRsp rsp) {
		// A response without musics gives an empty list, so tests can compare ids with
		// List.of(...) without a null check; the ids keep the server's order.
		return rsp.getMusics() == null ? List.of() : rsp.getMusics().stream().map(MusicInfo::getCrbtId).toList();
	}

	/** Orders the free ringback of song 60084600001. */
	private OrderResult buyFreeRingback() {
		// The price argument is "0", so this order needs no payment answer from the host.
		return order(cb -> RingbackManagerInterface.buyRingback(app, "60084600001", "600902000000010121", "00", "0",
				"0", "A2", cb));
	}

	// ringback orders

	@Test
	public void ringbackOrderPutsTheRingIntoTheBox() throws Exception {
		// Buying the free ring adds 600846000010 after the ring already in the box, so the counter
		// goes from one to two.
		assertEquals("000000", buyFreeRingback().getResCode());
		CrbtListRsp box = RingbackManagerInterface.getCrbtBox(app);
		assertEquals("2", box.getResCounter());
		assertEquals(List.of("600846000000", "600846000010"), crbtIds(box));
		// A second order of the same free ring is refused with 300008.
		assertEquals("300008", buyFreeRingback().getResCode());
		Consumer<CMMusicCallback<OrderResult>> priced = cb -> RingbackManagerInterface.buyRingback(app, "60084600002",
				"600902000000010221", "00", "300", "0", "A3", cb);
		// A priced order gives 401 while the host does not answer as paid; after answerPaid(true),
		// the same order succeeds.
		assertEquals("401", order(priced).getResCode());
		HostApp.answerPaid(true);
		OrderResult r = order(priced);
		assertEquals("000000", r.getResCode());
		// The order request sent to the server carries the orderId that the result reports, so
		// both name the same order.
		assertTrue(MusicServer.lastRequest("crbt/order").contains(",orderId=\"" + r.getOrderId() + "\""));
		assertEquals(List.of("600846000000", "600846000010", "600846000020"),
				crbtIds(RingbackManagerInterface.getCrbtBox(app)));
	}

	@Test
	public void ringbackGift() {
		// The gift goes to subscriber 2's number; the call needs no paid answer here.
		OrderResult r = order(cb -> RingbackManagerInterface.giveRingbackByCustom(app, "13800000002", "60084600001",
				"600902000000010123", "30", "0", "0", "A2", cb));
		assertEquals("000000", r.getResCode());
		// the receiver had no default ringback: the gift is it now
		CrbtListRsp given = RingbackManagerInterface.getDefaultCrbt(app, "13800000002");
		assertEquals(List.of("600846000010"), crbtIds(given));
		assertEquals("晨风", given.getMusics().get(0).getSongName());
		// a receiver without the ringback function
		r = order(cb -> RingbackManagerInterface.giveRingbackByCustom(app, "13800000003", "60084600001",
				"600902000000010123", "30", "0", "0", "A2", cb));
		assertEquals("100100", r.getResCode());
	}

	/**
	 * The song policy offers an opening price only to a subscriber without the ringback function:
	 * none for the default subscriber, 500 for subscriber 3.
	 */
	@Test
	public void ringbackPoliciesAndOpening() throws Exception {
		String xml = RingbackManagerInterface.getRingbackPolicy(app, "60084600000");
		assertEquals(List.of("600902000000010021", "600902000000010022", "600902000000010023"), values(xml, "bizCode"));
		assertNull(value(xml, "openrbPrice"));
		// The default subscriber already has ringback, so the open policy answers 300008 instead
		// of a bizCode list.
		assertEquals("300008", value(RingbackManagerInterface.getOpenRingbackPolicy(app), "resCode"));
		xml = RingbackManagerInterface.getRingbackBoxPolicy(app, OTHER_MONTH);
		assertEquals(List.of(OTHER_MONTH), values(xml, "bizCode"));
		assertEquals("300", value(xml, "salePrice"));
		assertMonthly(cb -> RingbackManagerInterface.buyRingbackBox(app, OTHER_MONTH, "300", cb));
		assertMonthly(cb -> RingbackManagerInterface.openRingback(app, "600927020000006100", "500", cb));
		// subscriber 3 has no ringback function
		as("460001234567803");
		assertEquals("500", value(RingbackManagerInterface.getRingbackPolicy(app, "60084600000"), "openrbPrice"));
		assertEquals(List.of("600927020000006100"),
				values(RingbackManagerInterface.getOpenRingbackPolicy(app), "bizCode"));
		// Subscriber 3 cannot order a ringback, even a free one, and gets 100100.
		assertEquals("100100", buyFreeRingback().getResCode());
	}

	// ringback box

	@Test
	public void ringbackBoxDefaultAndDelete() {
		CrbtListRsp box = RingbackManagerInterface.getCrbtBox(app);
		assertEquals(List.of("600846000000"), crbtIds(box));
		// Before any order, the box holds only 600846000000.
		assertEquals("月光", box.getMusics().get(0).getSongName());
		buyFreeRingback();
		// Setting the default works only because the ring was bought just before; 600846000020 is
		// not in the box and gives 300001.
		assertEquals("000000", RingbackManagerInterface.setDefaultCrbt(app, "600846000010", "1", "0", "", "")
				.getResCode());
		assertEquals(List.of("600846000010"), crbtIds(RingbackManagerInterface.getDefaultCrbt(app, "13800000001")));
		// not in the box
		assertEquals("300001", RingbackManagerInterface.setDefaultCrbt(app, "600846000020", "1", "0", "", "")
				.getResCode());
		// Deleting the default ring removes it from the box, and the default falls back to
		// 600846000000.
		assertEquals("000000", RingbackManagerInterface.deletePersonRing(app, "600846000010").getResCode());
		assertEquals(List.of("600846000000"), crbtIds(RingbackManagerInterface.queryCrbtBox(app)));
		assertEquals(List.of("600846000000"), crbtIds(RingbackManagerInterface.getDefaultCrbt(app, "13800000001")));
		// The ring is already gone, so a second delete gives 300001.
		assertEquals("300001", RingbackManagerInterface.deletePersonRing(app, "600846000010").getResCode());
		// The next box query fails on the server side, and getCrbtBox then returns null, not an
		// empty list.
		MusicServer.refuseNext("crbt/box/query");
		assertNull(RingbackManagerInterface.getCrbtBox(app));
	}

	@Test
	public void ringbackOpenCheckPrelistenAndAskFor() throws Exception {
		// Subscriber 1 has ringback, subscriber 3 lacks the function (100100), and 13900000000 is
		// unknown to the server (300001).
		CrbtOpenCheckRsp check = RingbackManagerInterface.crbtOpenCheck(app, "13800000001");
		assertEquals("000000", check.getResCode());
		assertEquals("13800000001", check.getMobile());
		assertEquals("100100", RingbackManagerInterface.crbtOpenCheck(app, "13800000003").getResCode());
		assertEquals("300001", RingbackManagerInterface.crbtOpenCheck(app, "13900000000").getResCode());
		// The prelisten URL is built from the ring id 600846000000 that belongs to song
		// 60084600000, under the server's FILES root.
		assertEquals(FILES + "listen/600846000000.mp3",
				RingbackManagerInterface.getCrbtPrelisten(app, "60084600000").getStreamUrl());
		assertEquals("300001", RingbackManagerInterface.getCrbtPrelisten(app, "60084600003").getResCode());
		// the verify code comes by SMS, sent as the library's login screen has it sent
		EnablerInterface.getValidateCode(app, "13800000001");
		String code = MusicServer.lastSms("13800000001");
		// Appending a digit makes the code wrong (300004); the exact code sent by SMS is accepted.
		assertEquals("300004",
				RingbackManagerInterface.getCrbtAskFor(app, "13800000002", "60084600000", code + "9").getResCode());
		assertEquals("000000",
				RingbackManagerInterface.getCrbtAskFor(app, "13800000002", "60084600000", code).getResCode());
	}

	// ringback month (subscriber 2 has MONTH)

	@Test
	public void ringbackMonthCancel() throws Exception {
		as("460001234567802");
		assertEquals("000000", RingbackManagerInterface.queryCrbtMonth(app, MONTH).getResCode());
		assertEquals("300002", RingbackManagerInterface.queryCrbtMonth(app, OTHER_MONTH).getResCode());
		assertEquals("300008", value(RingbackManagerInterface.queryCrbtMonthPolicy(app, MONTH), "resCode"));
		String xml = RingbackManagerInterface.queryCrbtMonthPolicy(app, OTHER_MONTH);
		assertEquals(List.of(OTHER_MONTH), values(xml, "bizCode"));
		// the server takes the cancel (300014), then the unsubscribe payment: unpaid
		assertEquals("401", order(cb -> RingbackManagerInterface.cancelRingbackMonth(app, MONTH, "500", cb))
				.getResCode());
		assertEquals("300002", RingbackManagerInterface.queryCrbtMonth(app, MONTH).getResCode());
		// nothing to cancel: the server's answer, no payment
		assertEquals("300002", order(cb -> RingbackManagerInterface.cancelRingbackMonth(app, MONTH, "500", cb))
				.getResCode());
		assertMonthly(cb -> RingbackManagerInterface.openRingbackMonth(app, OTHER_MONTH, "300", "seq1", cb));
	}

	@Test
	public void conflictingRingbackMonthCancelled() throws Exception {
		as("460001234567802");
		// With the host answering as paid, the result comes from the payment answer: code "0" and
		// message "paid " followed by the order id.
		HostApp.answerPaid(true);
		OrderResult r = cancelConflict();
		assertEquals("0", r.getResCode());
		assertEquals("paid " + r.getOrderId(), r.getResMsg());
		assertEquals("300002", RingbackManagerInterface.queryCrbtMonth(app, MONTH).getResCode());
		// The conflicting month is already cancelled, so a second call gives the server's 300002.
		assertEquals("300002", cancelConflict().getResCode());
	}

	/**
	 * Blocks with Screens.await until the callback fires, then returns its result; the result may
	 * be null if the callback passes none.
	 */
	private OrderResult cancelConflict() throws Exception {
		Screens.Callback<OrderResult> cb = new Screens.Callback<>();
		RingbackManagerInterface.cancelConflictRingbackMonth(app, cb);
		Screens.await(() -> cb.called);
		return cb.result;
	}

	// ringback gears

	@Test
	public void ringbackGears() {
		String xml = RingbackManagerInterface.createRingbackGear(app, new String[] { "60084600000", "60084600001" });
		assertEquals("000000", value(xml, "resCode"));
		// The id returned by create is the one used for every later query, modify and delete.
		String id = value(xml, "personaltoneBoxID");
		assertEquals(List.of(id), values(RingbackManagerInterface.queryRingbackGears(app), "personaltoneBoxID"));
		// Gear musics come back in the order the song ids were given: 60084600000, then
		// 60084600001.
		assertEquals(List.of("月光", "晨风"),
				values(RingbackManagerInterface.queryRingbackGearMusics(app, id), "songName"));
		// Modify replaces the whole song list, so one song is left, not three.
		xml = RingbackManagerInterface.modifyRingbackGear(app, id, new String[] { "60084600002" });
		assertEquals("000000", value(xml, "resCode"));
		assertEquals(List.of("远方"), values(RingbackManagerInterface.queryRingbackGearMusics(app, id), "songName"));
		assertEquals("000000", value(RingbackManagerInterface.delRingbackGear(app, id), "resCode"));
		assertEquals("0", value(RingbackManagerInterface.queryRingbackGears(app), "resCounter"));
		// After the delete, the id is unknown (300001), as is an unknown song id when creating a
		// gear.
		assertEquals("300001", value(RingbackManagerInterface.queryRingbackGearMusics(app, id), "resCode"));
		assertEquals("300001",
				value(RingbackManagerInterface.createRingbackGear(app, new String[] { "60084699999" }), "resCode"));
	}

	// own (DIY) ringback

	@Test
	public void ownRingbackIntoTheBoxUntilMonthCancelled() throws Exception {
		// Subscriber 2 holds the own-ring month, which lets it create, upload and order DIY rings.
		as("460001234567802");
		OrderResult month = RingbackManagerInterface.isOwnRingMonthUser(app);
		assertEquals("000000", month.getResCode());
		assertEquals("个性化彩铃3元包月", month.getResMsg());
		OwnRingRsp text = RingbackManagerInterface.createTextOwnRingback(app, "您好，请稍候", "1", "0", "问候");
		assertEquals("000000", text.getResCode());
		// The listen URL of a text ring is built from its new crbtId under FILES plus "diy/".
		assertEquals(FILES + "diy/" + text.getCrbtId() + ".mp3", text.getListenUrl());
		File file = tmp.newFile("ring.mp3");
		// A ten-byte file whose contents begin with the letters ID3 is uploaded as the ring.
		Files.write(file.toPath(), new byte[] { 'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0 });
		OwnRingRsp upload = RingbackManagerInterface.uploadOwnRingback(app, file, "上传的铃音", 1);
		assertEquals("000000", upload.getResCode());
		// Each created or uploaded ring gets its own id.
		assertNotEquals(text.getCrbtId(), upload.getCrbtId());
		assertEquals("000000", order(cb -> RingbackManagerInterface.orderOwnRingback(app, text.getCrbtId(), cb))
				.getResCode());
		CrbtListRsp box = RingbackManagerInterface.getCrbtBox(app);
		// The ordered DIY ring is added after subscriber 2's ring 600846000020.
		assertEquals(List.of("600846000020", text.getCrbtId()), crbtIds(box));
		assertEquals("问候", box.getMusics().get(1).getSongName());
		// an unknown background music
		assertEquals("300001", RingbackManagerInterface.createTextOwnRingback(app, "您好", "9", "0", "问候").getResCode());
		// As with the ringback month, the cancel takes effect before the unpaid payment step
		// answers 401.
		assertEquals("401", order(cb -> RingbackManagerInterface.cancelOwnRingMonth(app, "600927020000006301", "300",
				cb)).getResCode());
		assertEquals("300002", RingbackManagerInterface.isOwnRingMonthUser(app).getResCode());
		// Without the month, the uploaded ring can no longer be ordered and gives 300002.
		assertEquals("300002", order(cb -> RingbackManagerInterface.orderOwnRingback(app, upload.getCrbtId(), cb))
				.getResCode());
	}

	@Test
	public void ownRingMonthPolicyAndOpen() throws Exception {
		// The default subscriber is offered two own-ring months but holds neither, so checking and
		// cancelling both give 300002.
		assertEquals(List.of("600927020000006301", "600927020000006302"),
				values(RingbackManagerInterface.queryOwnRingbackMonPolicy(app), "bizCode"));
		assertEquals("300002", RingbackManagerInterface.isOwnRingMonthUser(app).getResCode());
		assertEquals("300002", order(cb -> RingbackManagerInterface.cancelOwnRingMonth(app, "600927020000006301",
				"300", cb)).getResCode());
		assertMonthly(cb -> RingbackManagerInterface.ownRingMonth(app, "600927020000006301", "300", cb));
	}
}
