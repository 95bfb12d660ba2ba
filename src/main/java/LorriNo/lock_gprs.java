/*
 * Gates the Solitaire MIDlet behind an unlock check before the game starts. startApp reads a state
 * string from one record store and a lock code from another. "true" starts the game at once.
 * "Connect" with a stored code shows password entry. Any other state creates and stores a new lock
 * code and shows a welcome form. The form's commands either check a typed password against the
 * lock code or start an UnlockFetcher, whose reply is saved as "true", "Connect" or "NotConnect".
 * Each store holds one record, which is overwritten in place.
 */
package LorriNo;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class lock_gprs extends Solitaire implements CommandListener {

	public static Display display;
	private Form form;
	private Command exitCommand, submitCommand, requestCommand;
	private TextField passwordField;
	/**
	 * Static, so it is shared with the password check and the fetcher request made later.
	 */
	private static String lockCode;
	private static String enteredPassword;
	/**
	 * Record store names: the first holds the unlock state string, the second the encoded lock
	 * code.
	 */
	private static String unlockStoreName = "rms_isUnlock";
	private static String lockCodeStoreName = "rms_lockCode";
	private RecordStore recordStore;

	/**
	 * Once true, commandAction ignores every command from the lock form.
	 */
	private boolean unlocked = false;

	private void initForm() {
		display = Display.getDisplay(this);
		form = new Form(" ZETA GAMES ");
		// Command type 7 is the MIDP EXIT type.
		exitCommand = new Command("CIKIS", 7, 0);
		form.addCommand(exitCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	// Scrambles the leading digits of the code with its last three digits
	// and replaces the last digit by a checksum digit.
	private String encodeLockCode(String d) {
		String code = "";
		try {
			// Example: "398123" splits into basic "398" and dnm "123", with tm=3,
			// bir_farkli_sayi1=2 and bir_farkli_sayi2=1.
			int sl = d.length() - 3;
			String basic = d.substring(0, sl);
			String dnm = d.substring(sl);
			int tm = Integer.parseInt(dnm.substring(dnm.length() - 1));

			int bir_farkli_sayi1 = Integer.parseInt(dnm.substring(dnm.length()
					- 2, dnm.length() - 1));
			int bir_farkli_sayi2 = Integer.parseInt(dnm.substring(dnm.length()
					- 3, dnm.length() - 2));

			// If basic is not 1 to 3 digits long, code stays empty, the substring below throws,
			// and the catch returns "".
			if (basic.length() == 1) {
				int begin = Integer.parseInt(basic);
				int neg = tm + begin;
				int toplam = neg % 10;
				code += tm + "" + toplam + dnm;

			} else if (basic.length() == 2) {
				int begin1 = Integer.parseInt(basic.substring(0, 1));
				int begin2 = Integer.parseInt(basic.substring(1));
				int neg1 = begin1 + bir_farkli_sayi1;
				int toplam1 = neg1 % 10;
				int neg2 = begin2 + tm;
				int toplam2 = neg2 % 10;
				code += tm + "" + toplam1 + "" + toplam2 + dnm;

			} else if (basic.length() == 3) {
				// Continuing the example: (3+1)%10=4, (9+2)%10=1 and (8+3)%10=1, so code becomes
				// "3411123".
				int begin1 = Integer.parseInt(basic.substring(0, 1));
				int begin2 = Integer.parseInt(basic.substring(1, 2));
				int begin3 = Integer.parseInt(basic.substring(2));
				int neg1 = begin1 + bir_farkli_sayi2;
				int toplam1 = neg1 % 10;
				int neg2 = begin2 + bir_farkli_sayi1;
				int toplam2 = neg2 % 10;
				int neg3 = begin3 + tm;
				int toplam3 = neg3 % 10;
				code += tm + "" + toplam1 + "" + toplam2 + "" + toplam3 + dnm;
			}
			// Dropping the last digit gives "341112". Its digits sum to 12, so the appended digit
			// is 2 and the result is "3411122".
			code = code.substring(0, (code.length() - 1));
			int kd = 0;
			for (int k = 0; k < code.length(); k++) {
				kd += Integer.parseInt("" + code.charAt(k));
			}

			int kndm = kd % 10;

			code += kndm;
		} catch (Exception e) {
		}
		return code;
	}

	// The password is valid when it equals (10421 * lockCode + 1) mod 10^digits.
	private boolean checkPassword(String StrPass) {
		// Any parse failure, such as an empty or non-numeric entry, lands in the catch and returns
		// false.
		try {
			int KeyIn;
			int KeyPass = Integer.parseInt(StrPass);
			String strSeed = lockCode;
			int c = 1, n = strSeed.length();
			long Seed;

			// c is 10 to the power of the lock code's length, which is 10^7 for the seven-digit
			// codes made here.
			for (int i = 0; i < n; i++)
				c *= 10;
			Seed = Long.parseLong(strSeed);

			// Seed is a long so the multiplication happens in long arithmetic before the modulus
			// reduces it into int range.
			KeyIn = (int) ((10421 * Seed + 1) % c);

			if (KeyIn == KeyPass)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	private void checkUnlock() {
		try {

			openStore(unlockStoreName);
			String msg = readRecords();
			// Only the exact text "true" skips the lock. A missing or empty store reads as "" and
			// goes down the else path.
			if (msg.equals("true")) {
				unlocked = true;
				super.startApp();
			} else {
				initForm(); // temel degerler atiliyor
				openStore(lockCodeStoreName); // kilit kodu okunuyor
				lockCode = readRecords();
				// "Connect" is written after the server answered "false", so the next launch goes
				// straight to password entry with the saved code.
				if (msg.equals("Connect") && lockCode.length() > 0) {
					showPasswordEntry(false);
				} else {
					try {
						openStore(unlockStoreName);
						writeRecord("NotConnect");
					} catch (Exception e) {
					}

					// The new code is "398" plus the last three millisecond digits of the clock,
					// which encodeLockCode turns into seven digits.
					lockCode = timeDigits(3); // son 3 hane zamandan aliniyor
					lockCode = 398 + lockCode;
					lockCode = encodeLockCode(lockCode);
					try {
						openStore(lockCodeStoreName);
						writeRecord(lockCode);
					} catch (Exception e) {
					}

					// acilis ekrani gosteriliyor
					while (form.size() > 0)
						form.delete(0);
					form.append("Solitaire Romantic");
					requestCommand = new Command("DEVAM", 1, 1);
					form.append("Hosgeldiniz.");
					form.append("\nOyununuz, Zeta Games Kilidi ile korunmaktadir. Satin almak icin lutfen DEVAM a tiklayin.");
					form.append("\nDetayli bilgi: www.zetagames.example");
					form.addCommand(exitCommand);
					form.addCommand(requestCommand);
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	private String timeDigits(int size) {
		String ret = "";
		String byteCode = Long.toString((new Date()).getTime());
		// Takes the last size digits of the current time in milliseconds.
		ret = byteCode.substring(byteCode.length() - size);
		return ret;
	}

	private void showWaiting() {
		while (form.size() > 0)
			form.delete(0);
		form.append("Solitaire Romantic");
		form.append("\nOyununuzun kurulum islemleri gerceklestiriliyor.\n");
		form.append("\nLutfen bekleyin...");
	}

	private void showPasswordEntry(boolean wrongPass) {
		while (form.size() > 0)
			form.delete(0);

		// Each removal has its own try, so one failure does not stop the others from being
		// removed.
		try {
			form.removeCommand(submitCommand);
		} catch (Exception e) {
		}
		try {
			form.removeCommand(requestCommand);
		} catch (Exception e) {
		}
		try {
			form.removeCommand(exitCommand);
		} catch (Exception e) {
		}

		if (wrongPass) {
			form.append("Hatali Sifre!\nLutfen tekrar deneyin.\n");
			submitCommand = new Command("Tekrar dene", 1, 0);
		} else {
			form
					.append("Sifreniz, oyunun ucretlendirilecegi SMS ile size ulastirilacaktir. Lutfen sifrenizi girerek islemlerinizi tamamlayin.");
			submitCommand = new Command("Devam", 1, 0);
		}

		// The field accepts only digits, up to 10 characters.
		passwordField = new TextField("Sifre : ", "", 10, TextField.NUMERIC);
		form.append(passwordField);
		// yeni sifre alma butonu
		requestCommand = new Command("Yeni sifre al", 1, 1);
		exitCommand = new Command("CIKIS", 1, 2);
		form.addCommand(submitCommand);
		form.addCommand(requestCommand);
		form.addCommand(exitCommand);
	}

	public void onServerResponse(String result) {
		// The server reply must match exactly. "true" unlocks, "false" asks for a password, and
		// anything else is treated as a connection failure.
		if (result.equals("true")) {
			try {
				openStore(unlockStoreName);
			} catch (Exception e) {
			}
			try {
				writeRecord("true");
			} catch (Exception e) {
			}

			unlocked = true;
			try {
				super.startApp();
			} catch (Exception e) {
			}
		} else {
			if (result.equals("false")) {
				try {
					openStore(unlockStoreName);
				} catch (Exception e) {
				}
				try {
					writeRecord("Connect");
				} catch (Exception e) {
				}

				showPasswordEntry(false);
			} else {
				try {
					openStore(unlockStoreName);
				} catch (Exception e) {
				}
				try {
					writeRecord("NotConnect");
				} catch (Exception e) {
				}

				showConnectionError();
			}
		}
	}

	/**
	 * Startup always goes through the lock check, which calls the parent startApp only when
	 * unlocked.
	 */
	public void startApp() {
		checkUnlock();
	}

	public void pauseApp() {
		try {
			super.pauseApp();
		} catch (Exception e) {
		}
	}

	public void destroyApp(boolean unconditional) {
		try {
			super.destroyApp(unconditional);
		} catch (Exception e) {
		}
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void commandAction(Command cmd, Displayable dsbl) {
		// After unlocking, these commands are ignored, so the game's own screens handle input.
		if (unlocked)
			return;
		if (cmd == exitCommand) {
			exit();
		} else {
			if (cmd == submitCommand) {
				// kullanicinin girdigi password
				enteredPassword = passwordField.getString();
				// A correct password is saved as "true", so later launches skip the lock.
				boolean ckOk = checkPassword(enteredPassword);
				if (ckOk) {
					try {
						openStore(unlockStoreName);
					} catch (Exception e) {
					}
					try {
						writeRecord("true");
					} catch (Exception e) {
					}

					unlocked = true;
					try {
						super.startApp();
					} catch (Exception e) {
					}
				} else {
					showPasswordEntry(true);
				}
			} else {
				if (cmd == requestCommand) {
					// yeni sifre al buttonuna basinca
					showWaiting();
					// The typed lock code is sent as the request id, and the reply comes back
					// through onServerResponse or showConnectionError.
					new UnlockFetcher(this, lockCode);
				}
			}
		}
	}

	public void showConnectionError() {
		while (form.size() > 0)
			form.delete(0);
		form.append("Solitaire Romantic");
		form.append("\nBaglanti Hatasi!\n");
		form
				.append("\nGPRS baglanti ve ayarlarinizi kontrol ederek tekrar deneyin.");
		try {
			form.removeCommand(requestCommand);
		} catch (Exception e) {
		}
		// A new retry command replaces the old one, and it still matches requestCommand in
		// commandAction.
		requestCommand = new Command("Tekrar dene", 1, 1);
		form.addCommand(requestCommand);

	}

	private void openStore(String rms) {
		try {
			recordStore = RecordStore.openRecordStore(rms, true);
		} catch (Exception e) {
		}
	}

	private boolean writeRecord(String str) throws Exception {
		boolean t = true;
		byte[] tb = str.getBytes();
		// Overwrites record 1 when the store already has a record, otherwise adds it, so each
		// store keeps one value. The store is closed afterwards.
		if (recordStore.getNumRecords() > 0) {
			recordStore.setRecord(1, tb, 0, tb.length);
		} else {
			recordStore.addRecord(tb, 0, tb.length);

		}
		closeStore();
		return t;
	}

	private String readRecords() throws Exception {
		String msg = "";
		// Each record must fit in this 100-byte buffer. All records are joined into one string in
		// id order.
		byte[] b = new byte[100];
		int len = 0;
		if (recordStore.getNumRecords() > 0) {
			for (int i = 1; i <= recordStore.getNumRecords(); i++) {
				len = recordStore.getRecord(i, b, 0);
				msg += new String(b, 0, len);
			}
			return msg;

		} else {
			// The store is closed only when it is empty. If it has records, it is left open for
			// the next openStore or writeRecord.
			closeStore();
			return msg;
		}

	}

	private void closeStore() {
		// Close failures are ignored so that callers continue.
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
