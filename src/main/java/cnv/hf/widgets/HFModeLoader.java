/*
 * Turns a layout file into storage objects for one mode. loadMode must run first: it reads the
 * file, or takes it from a process-wide cache keyed by file name, into a list of entries, each a
 * kind and its key=value fields. The getters then search that list by kind and position:
 * getModeData reads the first mode line, getNumOfLayers counts layer lines, and getLayerData walks
 * from one layer line to the next to build its widgets. Numbers are parsed only in the getters, so
 * a malformed number throws NumberFormatException there.
 */
package cnv.hf.widgets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a mode layout file (.lay, UTF-8 text): one line per entry, a kind and key=value fields.
 * <pre>
 * mode name=A id=1 size=720x1280 veiled=0
 * layer id=1 name=layTop bound=0,0,720,100 bg=#FF202020
 * button name=btnBack bound=10,10,80,80 bg=1201 click=1202 text="Back" font=28 color=#FFFFFF align=3
 * </pre>
 * Widgets belong to the layer above them; item, pageup and pagedown lines to the list above them.
 * Parsed files are kept for the life of the process; every call fills new storages.
 */
public class HFModeLoader {
	/**
	 * Shared by every loader and guarded by its own lock. Entries are never removed, and a file
	 * that failed to read is not stored, so the next load tries it again.
	 */
	private static final HashMap<String, ArrayList<Entry>> sFiles = new HashMap<String, ArrayList<Entry>>();

	private ArrayList<Entry> mEntries;
	private String mFileName;

	private static class Entry {
		String kind;
		HashMap<String, String> values = new HashMap<String, String>();

		String get(String key, String def) {
			String value = values.get(key);
			return value != null ? value : def;
		}

		int getInt(String key, int def) {
			String value = values.get(key);
			return value != null ? Integer.parseInt(value) : def;
		}
	}

	/**
	 * Returns 0 when the file could be read, -1 otherwise.
	 */
	public int loadMode(String fileName) {
		// Drops the previous file first, so after a failed load the getters find no entries.
		close();
		// The lookup, the parse and the store happen under one lock, so two threads loading the
		// same file parse it once.
		synchronized (sFiles) {
			mEntries = sFiles.get(fileName);
			if (mEntries == null) {
				mEntries = parse(fileName);
				if (mEntries != null) {
					sFiles.put(fileName, mEntries);
				}
			}
		}
		// Set even on failure; getModeData then falls back to the file's own name.
		mFileName = fileName;
		return mEntries != null ? 0 : -1;
	}

	public void close() {
		mEntries = null;
	}

	private static ArrayList<Entry> parse(String fileName) {
		ArrayList<Entry> entries = new ArrayList<Entry>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Removes byte order marks before trimming.
					ArrayList<String> tokens = tokenize(line.replace("\uFEFF", "").trim());
					// Blank lines and lines whose first token starts with # are comments.
					if (tokens.isEmpty() || tokens.get(0).startsWith("#")) {
						continue;
					}
					Entry entry = new Entry();
					entry.kind = tokens.get(0);
					for (int i = 1; i < tokens.size(); i++) {
						String token = tokens.get(i);
						int eq = token.indexOf('=');
						// eq > 0 drops tokens without an = and tokens starting with one; a
						// repeated key keeps its last value.
						if (eq > 0) {
							entry.values.put(token.substring(0, eq), token.substring(eq + 1));
						}
					}
					entries.add(entry);
				}
			} finally {
				// Closing in finally releases the file even when a read fails.
				reader.close();
			}
		} catch (IOException e) {
			// Any read error, a missing file included, makes the whole file unreadable rather than
			// partly loaded.
			return null;
		}
		return entries;
	}

	/**
	 * Splits on blanks; a value in double quotes may hold blanks and the escapes \" \\ \n.
	 */
	private static ArrayList<String> tokenize(String line) {
		ArrayList<String> tokens = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		boolean inToken = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				// A backslash as the line's last character is kept as a plain character.
				if (c == '\\' && i + 1 < line.length()) {
					char n = line.charAt(++i);
					// Only n is translated; a backslash before any other character yields that
					// character.
					sb.append(n == 'n' ? '\n' : n);
				} else if (c == '"') {
					quoted = false;
				} else {
					sb.append(c);
				}
			} else if (c == '"') {
				// A quote does not start a new token, so text="a b" gives the single token text=a
				// b. Setting inToken makes an empty pair of quotes still yield a token.
				quoted = true;
				inToken = true;
			} else if (Character.isWhitespace(c)) {
				if (inToken) {
					tokens.add(sb.toString());
					sb.setLength(0);
					inToken = false;
				}
			} else {
				sb.append(c);
				inToken = true;
			}
		}
		// Flushes the last token, which has no trailing blank after trim; an unclosed quote runs
		// to the end of the line.
		if (inToken) {
			tokens.add(sb.toString());
		}
		return tokens;
	}

	/**
	 * Returns the n-th entry of that kind, counting from 0: n is decremented only for matching
	 * kinds, after the comparison. For kinds mode, layer, button, layer, asking for layer 1
	 * returns the fourth entry.
	 */
	private Entry findKind(String kind, int n) {
		if (mEntries != null) {
			for (int i = 0; i < mEntries.size(); i++) {
				if (mEntries.get(i).kind.equals(kind) && n-- == 0) {
					return mEntries.get(i);
				}
			}
		}
		return null;
	}

	public void getModeData(HFWidgetStorage.HFModeStorage data) {
		Entry mode = findKind("mode", 0);
		// The default name is the file name with a trailing .lay removed: /x/main.lay gives main.
		String name = new File(mFileName).getName().replaceFirst("\\.lay$", "");
		data.modeName = mode != null ? mode.get("name", name) : name;
		// Without an id, the String hash of the mode name is used.
		data.modeId = mode != null ? mode.getInt("id", data.modeName.hashCode()) : data.modeName.hashCode();
		// 720x1280 splits into width 720 and height 1280; a value without an x throws
		// ArrayIndexOutOfBoundsException.
		String[] size = (mode != null ? mode.get("size", "720x1280") : "720x1280").split("x");
		data.width = Integer.parseInt(size[0]);
		data.height = Integer.parseInt(size[1]);
		data.veiledEffect = (byte) (mode != null ? mode.getInt("veiled", 0) : 0);
	}

	public int getNumOfLayers() {
		int count = 0;
		// Asks for layer 0, 1, 2 and so on until one is missing.
		while (findKind("layer", count) != null) {
			count++;
		}
		return count;
	}

	/**
	 * Fills the index-th layer with its widgets. Returns 0, or -1 when there is no such layer.
	 */
	public int getLayerData(int index, HFWidgetStorage.HFLayerStorage data) {
		Entry layer = findKind("layer", index);
		if (layer == null) {
			return -1;
		}
		fillBase(layer, data);
		data.id = layer.getInt("id", 0);
		// A parent above 0 marks a template layer; HFLayerWidget then gives it list layout params.
		data.parent = layer.getInt("parent", 0);
		data.optimized = layer.getInt("optimized", 0) != 0;
		HFWidgetStorage.HFExpandableListStorage list = null;
		// indexOf finds this very entry, as Entry keeps the default equals. The walk stops at the
		// next layer line or the file's end, so every line until then belongs to this layer.
		for (int i = mEntries.indexOf(layer) + 1; i < mEntries.size() && !mEntries.get(i).kind.equals("layer"); i++) {
			Entry e = mEntries.get(i);
			// Items and page buttons attach to the latest list above them in this layer. With no
			// list yet they fall to createWidget, which returns null for their kinds, so they are
			// dropped.
			if (e.kind.equals("item") && list != null) {
				HFWidgetStorage.HFExpandableListItemStorage item = new HFWidgetStorage.HFExpandableListItemStorage();
				fillButton(e, item);
				item.itemType = e.getInt("type", 1);
				item.itemTypeExt = e.getInt("ext", 0);
				item.groupLayerId = e.getInt("group", 0);
				item.childLayerId = e.getInt("child", 0);
				list.items.add(item);
			} else if ((e.kind.equals("pageup") || e.kind.equals("pagedown")) && list != null) {
				// The scroll bar and both buttons are made together on the first pageup or
				// pagedown line, so a list with only one of them still has the other, with its
				// default fields.
				if (list.scrollBar == null) {
					list.scrollBar = new HFWidgetStorage.HFScrollBarStorage();
					list.scrollBar.pageUp = new HFWidgetStorage.HFButtonStorage();
					list.scrollBar.pageDown = new HFWidgetStorage.HFButtonStorage();
				}
				HFWidgetStorage.HFButtonStorage button = e.kind.equals("pageup") ? list.scrollBar.pageUp : list.scrollBar.pageDown;
				fillButton(e, button);
				// fillButton sets no type, so the page button gets its type here.
				button.type = HFWidgetsManager.TYPE_BUTTON;
			} else {
				// An unknown kind, a second mode line included, gives null and is skipped.
				HFWidgetStorage.HFBaseStorage widget = createWidget(e);
				if (widget != null) {
					data.widgets.add(widget);
					if (widget instanceof HFWidgetStorage.HFExpandableListStorage) {
						// A later list replaces the current one for the items that follow it.
						list = (HFWidgetStorage.HFExpandableListStorage) widget;
					}
				}
			}
		}
		return 0;
	}

	private static HFWidgetStorage.HFBaseStorage createWidget(Entry e) {
		HFWidgetStorage.HFBaseStorage data;
		int type;
		if (e.kind.equals("button")) {
			type = HFWidgetsManager.TYPE_BUTTON;
			data = fillButton(e, new HFWidgetStorage.HFButtonStorage());
		} else if (e.kind.equals("label")) {
			type = HFWidgetsManager.TYPE_LABEL;
			data = fillText(e, new HFWidgetStorage.HFLabelStorage());
		} else if (e.kind.equals("edit")) {
			type = HFWidgetsManager.TYPE_EDIT;
			data = fillText(e, new HFWidgetStorage.HFTextItemStorage());
		} else if (e.kind.equals("imagelist")) {
			type = HFWidgetsManager.TYPE_IMAGELIST;
			data = fillBase(e, new HFWidgetStorage.HFImageListStorage());
		} else if (e.kind.equals("checkbox") || e.kind.equals("switch")) {
			// Switch and checkbox share one storage class and differ only in type.
			type = e.kind.equals("switch") ? HFWidgetsManager.TYPE_SWITCH : HFWidgetsManager.TYPE_CHECKBOX;
			HFWidgetStorage.HFSwitchStorage s = fillButton(e, new HFWidgetStorage.HFSwitchStorage());
			// Like every drawable field, a missing checked image still gives a storage sized to
			// the bound, with effect 0.
			s.checkedDrawable = drawable(e.get("checked", null), s.bound);
			data = s;
		} else if (e.kind.equals("radio")) {
			type = HFWidgetsManager.TYPE_RADIO;
			HFWidgetStorage.HFRadioButtonStorage r = fillBase(e, new HFWidgetStorage.HFRadioButtonStorage());
			r.groupId = e.getInt("group", 0);
			data = r;
		} else if (e.kind.equals("image")) {
			type = HFWidgetsManager.TYPE_IMAGE;
			data = fillBase(e, new HFWidgetStorage.HFImageStorage());
		} else if (e.kind.equals("progress") || e.kind.equals("map")) {
			type = e.kind.equals("map") ? HFWidgetsManager.TYPE_MAP : HFWidgetsManager.TYPE_PROGRESS;
			data = fillBase(e, new HFWidgetStorage.HFBaseStorage());
		} else if (e.kind.equals("list")) {
			type = HFWidgetsManager.TYPE_LIST;
			HFWidgetStorage.HFExpandableListStorage l = fillBase(e, new HFWidgetStorage.HFExpandableListStorage());
			l.listStyle = e.getInt("style", 1);
			l.gapOfItems = e.getInt("gap", 0);
			data = l;
		} else if (e.kind.equals("viewpager")) {
			type = HFWidgetsManager.TYPE_VIEWPAGER;
			HFWidgetStorage.HFViewPagerStorage p = fillBase(e, new HFWidgetStorage.HFViewPagerStorage());
			p.pageLayerId = e.getInt("page", 0);
			data = p;
		} else {
			return null;
		}
		// Since one storage class can serve two kinds, the type, not the class, tells a switch
		// from a checkbox and a map from a progress bar.
		data.type = type;
		return data;
	}

	private static <T extends HFWidgetStorage.HFBaseStorage> T fillBase(Entry e, T data) {
		data.name = e.get("name", "");
		// bound is left,top,width,height: 0,0,720,100 is 720 wide and 100 high. A missing bound
		// gives an empty one at the origin; fewer than four parts throw.
		String[] b = e.get("bound", "0,0,0,0").split(",");
		data.bound = new HFWidgetBound(Integer.parseInt(b[0]), Integer.parseInt(b[1]), Integer.parseInt(b[2]), Integer.parseInt(b[3]));
		// alpha defaults to 255.
		data.alpha = e.getInt("alpha", 255);
		data.binder = e.getInt("binder", 0);
		// Drawables take their size from the bound, so the bound must be filled first.
		data.defaultDrawable = drawable(e.get("bg", null), data.bound);
		return data;
	}

	private static <T extends HFWidgetStorage.HFTextItemStorage> T fillText(Entry e, T data) {
		fillBase(e, data);
		data.text = e.get("text", "");
		String margin = e.get("margin", null);
		if (margin != null) {
			String[] m = margin.split(",");
			// Unlike bound, margin is an inclusive left,top,right,bottom rect.
			data.margin = new HFWidgetRect(Integer.parseInt(m[0]), Integer.parseInt(m[1]), Integer.parseInt(m[2]), Integer.parseInt(m[3]));
		}
		String font = e.get("font", null);
		if (font != null) {
			String[] f = font.split(",");
			// font is size, then up to two more integers: the size comes first in the text but
			// last in the constructor, so 28 gives (0, 0, 28.0) and 28,1,2 gives (2, 1, 28.0).
			data.font = new HFWidgetFont(f.length > 2 ? Integer.parseInt(f[2]) : 0, f.length > 1 ? Integer.parseInt(f[1]) : 0, Float.parseFloat(f[0]));
		}
		// Unset text colours become 0 and an unset border -1.
		data.normalColor = color(e.get("color", null), 0);
		data.clickColor = color(e.get("clickcolor", null), 0);
		data.focusColor = color(e.get("focuscolor", null), 0);
		data.disableColor = color(e.get("disablecolor", null), 0);
		data.borderColor = color(e.get("border", null), -1);
		data.align = e.getInt("align", 0);
		return data;
	}

	private static <T extends HFWidgetStorage.HFButtonStorage> T fillButton(Entry e, T data) {
		fillText(e, data);
		data.focusDrawable = drawable(e.get("focus", null), data.bound);
		data.clickDrawable = drawable(e.get("click", null), data.bound);
		data.disableDrawable = drawable(e.get("disable", null), data.bound);
		data.radius = e.getInt("radius", 0);
		return data;
	}

	/**
	 * #RRGGBB or #AARRGGBB; RRGGBB alone is opaque.
	 */
	private static int color(String value, int def) {
		if (value == null) {
			return def;
		}
		// Skips the first character without checking it is #, and parses as long so eight hex
		// digits with a high alpha do not overflow.
		long c = Long.parseLong(value.substring(1), 16);
		// Seven characters mean #RRGGBB and get alpha FF: #202020 gives 0xFF202020. Eight digits
		// keep their own alpha, and the int cast turns values above 0x7FFFFFFF negative, as with
		// #FF202020.
		return (int) (value.length() == 7 ? c | 0xFF000000L : c);
	}

	/**
	 * "#colour" (effect 1), "bitmapId" (effect 2) or "bitmapId#colour" (effect 3).
	 */
	private static HFWidgetStorage.HFDrawableStorage drawable(String value, HFWidgetBound bound) {
		HFWidgetStorage.HFDrawableStorage d = new HFWidgetStorage.HFDrawableStorage();
		d.width = bound.getWidth();
		d.height = bound.getHeight();
		if (value != null) {
			// hash is -1 without a #, 0 for a colour alone, or the split point: 1201 gives bitmap
			// 1201 and effect 2, #FFFFFF a colour and effect 1, 1201#FFFFFF both and effect 3.
			int hash = value.indexOf('#');
			if (hash != 0) {
				d.bitmap = Integer.parseInt(hash > 0 ? value.substring(0, hash) : value);
				d.effect |= 2;
			}
			if (hash >= 0) {
				d.color = color(value.substring(hash), 0);
				d.effect |= 1;
			}
		}
		// With no value the storage keeps effect 0 and only its size.
		return d;
	}
}
