/*
 * Runs the game as a MIDlet. startApp loads the run statistics from the "flag" record, reads the
 * uid property and hands the display to a GameCanvas; pauseApp and any later startApp call pass
 * hide and show notices to that canvas. loadAvatarImage shares the statistics fields: it posts
 * them over HTTP with both user identifiers and caches the returned image in the "ad" record.
 * showMainScreen reads the server user id back from that same record, so all readers and writers
 * must keep its layout: date int, id string, length int, image bytes.
 */
package engine;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.MoreContentForm;
import unnamed.PullHttp;
import unnamed.RecordStream;
import unnamed.ServerConfig;

public class GameMIDlet extends MIDlet {
	private GameCanvas gameCanvas;
	public ServerConfig config;
	public int level=0;
	public PullHttp connection;
	public MoreContentForm screen;
	public Image background;
	public DataInput input;
	public DataOutput output;
	public int runCount = 0;      // 累计运行次数
	/**
	 * Only read from and written back to storage and sent to the server; nothing in this class
	 * changes it.
	 */
	public int runTime = 0;
	public int[] hourlyRuns = new int[24];  // 24小时运行统计
	/**
	 * Set once, on the first startApp call.
	 */
	public long startTime = 0;
	public String userId; // 由运行环境的uid属性提供
	public String usrId = null; // 服务器分配的用户标识
	
	/**
	 * Builds the server configuration from application properties. A missing host falls back to a
	 * fixed default and a missing port to 80. A port that is not a number throws
	 * NumberFormatException out of the constructor.
	 */
	public GameMIDlet() {
		userId = null;
		config = new ServerConfig(this);
		String host = getAppProperty("host");
		if (host == null) {
			host = "www.portal.example";
		}
		 
		config.host = host;
		String str;
		if ((str = getAppProperty("port")) == null) {
			config.port = 80; //默认为80
		} else {
			config.port = Integer.parseInt(str);
		}
		config.path = "/portal/";
		config.downloadPage = "downloadpic.do";
		for (int i = 0; i < 24; i++) {
			hourlyRuns[i] = 0;
		}
	}
	public final void openUrl(String arg) {
		try
        {
			String url = "http://" + arg;
            platformRequest(url); //打开网页 
        }
        catch (Exception exception)
        {
        }
	}
	
	//显示更多推荐内容 
	public final void showMainScreen() {
		screen = null;
		RecordStream recordStream = new RecordStream("ad");
		
		String cachedUsrId;
		// Only the first two values are read: the date int is skipped and the string becomes
		// usrId. If the record is absent, any earlier usrId is kept, and a null id becomes the
		// placeholder below.
		if (recordStream.open(RecordStream.LOAD) > 0) {
			recordStream.readInt();
			cachedUsrId = recordStream.readString();
			usrId = cachedUsrId;
		}
		recordStream.close();
		if (usrId == null) {
			usrId = "000000";
		}
		
		// 直接显示推广界面
		screen = new MoreContentForm(gameCanvas, usrId, userId);
		Display.getDisplay(this).setCurrent(screen);
		// The field is cleared again, so the form stays reachable only through the Display.
		screen = null;
	}

	// 运行统计记录 
	public final void loadRunStats(boolean forceWrite) {
		// The "flag" record holds level, runCount, runTime and 24 hourly counts as ints. Normally
		// these are read into the fields. If the record is missing or forceWrite is set, the
		// record is rebuilt from the fields instead, with level lowered by one. In every case the
		// in-memory runCount and the current hour's count are then incremented after any write, so
		// stored values trail memory by one run.
		boolean bForceCleanRecord = false;
		int iCount = 0;
		RecordStream store = new RecordStream("flag");
		// When forceWrite is true, the open is short-circuited, so nothing is read and the in-memory
		// values are written out instead.
		if (forceWrite || (store.open(RecordStream.LOAD) <= 0)) {
			bForceCleanRecord = true;
		}
		if (!bForceCleanRecord) {
			level = store.readInt();
			runCount = store.readInt();
			runTime = store.readInt();
			while (iCount < 24) {
				hourlyRuns[iCount] = store.readInt();
				iCount += 1;
			}
			store.close();
		}
		if (forceWrite || bForceCleanRecord) {
			store.delete();
			store.open(RecordStream.SAVE);
			// 写回时等级减一，最小为0
			int iLevel = 0;
			if (level > 0) {
				iLevel = level - 1;
			}
			store.writeInt(iLevel);
			store.writeInt(runCount);
			store.writeInt(runTime);
			// iCount is still 0 here, because this block runs only when the read branch was
			// skipped.
			while (iCount < 24) {
				store.writeInt(hourlyRuns[iCount]);
				iCount += 1;
			}
		}
		runCount++; //累加运行次数 
		//累加每小时运行值 
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.getTimeZone();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.setTime(now);
		// HOUR_OF_DAY is 0..23 in GMT+8, so it always indexes hourlyRuns; for example, 14:30 there
		// increments hourlyRuns[14].
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		hourlyRuns[hour]++;
		
		System.out.println("runcount=" +runCount +
				" runtimesave=" + hourlyRuns[hour] +
				" hour=" + hour);
		System.out.println("runtime=" + runTime);
		store.close();
	}
	public final void destroyApp(boolean flag) {
	}

	/**
	 * Reads exactly len bytes through a scratch buffer of at most 4096 bytes. For example, len
	 * 10000 reads 4096, 4096 and then 1808. len 0 returns an empty array. A negative length is
	 * rejected, and readFully throws EOFException if the stream ends early.
	 */
	private static byte[] readData(DataInput in, int len) throws IOException {
		if (len < 0) {
			throw new IOException("invalid length " + len);
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[Math.min(len, 4096)];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, n);
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}

	/**
	 * Returns true once background holds the cached image, the fetched image or the bundled
	 * default. Returns false if decoding fails, after deleting the cache record.
	 */
	public final boolean loadAvatarImage() {
		byte[] imageData = null;
		boolean doConnect = true;
		RecordStream recordStream = new RecordStream("ad");
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.getTimeZone();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.setTime(now);
		// 年、月、日组成的日期戳 (yyyymmdd)
		int currentDate = calendar.get(Calendar.YEAR) * 10000 +
			(calendar.get(Calendar.MONTH)+1) * 100 + 
			calendar.get(Calendar.DAY_OF_MONTH);
		
		if (recordStream.open(RecordStream.LOAD) > 0) {
			int cacheDate = recordStream.readInt();
			usrId = recordStream.readString();
			System.out.println("rms usrid=" + usrId);
			// The cache is reused only when its stamp is within 5 of today's yyyymmdd value and
			// readSize() reports more than 100. A small record is treated as holding no usable
			// image.
			if (!(Math.abs(currentDate - cacheDate) <= 5) ||
					(recordStream.readSize()<=100) ) {
				doConnect = true;
			} else {
				doConnect = false;
			}
			recordStream.close();
		}
		if (usrId == null) {
			usrId = "000000";
		}
		// 数据读取最多尝试次数  
		for(int tries = 0; tries <= 5;tries++ ) { 
			// 偶数次经代理连接，奇数次直连
			if (tries % 2 == 0) {
				// Up to six tries, 0 through 5. A cache hit or a completed HTTP exchange breaks
				// out early. If there is no proxy property, proxyHost is null on even tries too.
				config.proxyHost = getAppProperty("proxy");
				config.proxyPort = 80;
				System.out.println("Proxy conn");
			} else {
				config.proxyHost = null;
				config.proxyPort = -1;
				System.out.println("Direct conn");
			}
			
			try {
				
				if (!doConnect) { //从文件读取缓存
					recordStream.open(RecordStream.LOAD);
					recordStream.readInt();
					recordStream.readString();
					// 从缓冲区读取
					int fileLen = recordStream.readInt();
					imageData = new byte[fileLen];
					recordStream.readBytes(imageData, 0, fileLen);
					recordStream.close();
					System.out.println("Read form RMS");
					break;
				}
				
			} catch (Exception e) {
				// A failed cache read switches this try and every later one to the network.
				doConnect = true;
				imageData = null;
				recordStream.close();
			}
			
			try {
				if (doConnect) { //需要进行http连接，从网络获取缓存
					System.out.println("Read form Http");
					connection = new PullHttp(config);
					// The request body, in order: usrId, userId, level, runCount, runTime, then
					// all 24 hourly counts. The response starts with a new usrId and an image
					// length.
					output = connection.openOutput(); //获取http输出流  
					output.writeUTF(usrId); //服务身份标识
					if (userId == null) //没有取到用户ID，设置一个假的
					{
						userId = "0001009100030001";
					}
					output.writeUTF(userId); //游戏用户身份标识
					output.writeInt(level); //等级
					output.writeInt(runCount); //累计运行次数
					output.writeInt(runTime); //累计运行时长
					int hourIndex = 0;
					while (hourIndex < hourlyRuns.length) {
						output.writeInt(hourlyRuns[hourIndex]);
						hourIndex++;
					}
					//获取http输入流  
					input = connection.openInput();
					//先读取usrid 
					usrId = input.readUTF();
					System.out.println("http usrid=" + usrId);
					int fileLen = input.readInt(); //获取文件长度
					imageData = null;
					// A length of 0 means no new image. The previously cached bytes are reloaded
					// and then rewritten with the new date and id.
					if (fileLen != 0) {
						imageData = readData(input, fileLen); //文件长度
					} else {
						if (recordStream.open(RecordStream.LOAD) > 0) {
								recordStream.readInt();
								recordStream.readString();
								// read image
								int fileLen1 = recordStream.readInt();
								imageData = new byte[fileLen1];
								recordStream.readBytes(imageData, 0, fileLen1);
								recordStream.close();
						}
					}
					connection.close();  //一次http请求过程结束 
					connection = null;
					// Rebuilds the record in the same order that the cache branch and
					// showMainScreen read it.
					recordStream.delete(); //清空RMS里面的图片缓存
					recordStream.open(RecordStream.SAVE);
					recordStream.writeInt(currentDate); //写入时间戳
					recordStream.writeString(usrId); //写入usrid 
					System.out.println("writefile usrid=" + usrId);
					recordStream.writeInt(imageData.length); //写入文件长度
					recordStream.writeBytes(imageData, imageData.length);
					recordStream.close();
					break;
				}
			} catch (Exception e) {
				// On a network error the connection is closed and the loop goes on, switching
				// between proxy and direct.
				if (connection != null) {
					connection.close();
				}
				recordStream.close();
				connection = null;
				System.out.println(e);
			}
		}
		try {
			if (imageData != null) {
				background = Image.createImage(imageData, 0, imageData.length);
			} else {
				// Reached when every try failed or the fetched data was empty.
				background = Image.createImage("/defad.png");
			}
		} catch (Exception e) {
			System.out.println("create " + e);
			e.printStackTrace();
			// image might be corrupted
			recordStream.delete();
			return false;
		}
		recordStream = null;
		return true;			
	}
	public final void pauseApp() {
		if (gameCanvas != null)
			gameCanvas.hideNotify();
	}
	public final void startApp() {
		if (gameCanvas == null) {
			try {
				startTime = System.currentTimeMillis();
				loadRunStats(false);
				
				//从设置读取
				userId = getAppProperty("uid");

				
				gameCanvas = new GameCanvas(this);
				Display.getDisplay(this).setCurrent(gameCanvas);
				gameCanvas.startTimer();
				
			} catch (Exception exception) {
				notifyDestroyed();
			}
		} else if (gameCanvas != null) {
			gameCanvas.showNotify();
		}
	}
}
