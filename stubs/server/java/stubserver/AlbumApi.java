package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * The stand-in server's requests for the photo album, picture sharing and the image upload:
 * album categories, a category's albums and an album's pictures (in pages), the share page of
 * some pictures, and the upload, which stores the image and serves it under /img/.
 */
class AlbumApi {

	static void register(final StubServer s) {
		s.on("/v2.0/albumcate", p -> {
			if (empty(p.get("token"))) {
				return StubServer.code(101, "授权码为空");
			}
			JsonArray cates = new JsonArray();
			for (JsonElement e : s.array("album_cates")) {
				JsonObject cate = e.getAsJsonObject().deepCopy();
				cate.add("album_list", albums(s, cate.get("album_cate_id").getAsString()));
				cates.add(cate);
			}
			JsonObject respond = new JsonObject();
			respond.add("album_cate", cates);
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/albumlist2", p -> {
			if (empty(p.get("token"))) {
				return StubServer.code(101, "授权码为空");
			}
			if (empty(p.get("album_cate_id")) || empty(p.get("p")) || empty(p.get("num"))) {
				return StubServer.code(200, "参数不完整");
			}
			int[] page = page(p);
			if (page == null || s.find("album_cates", "album_cate_id", p.get("album_cate_id")) == null) {
				return StubServer.code(201, "参数错误");
			}
			JsonArray all = albums(s, p.get("album_cate_id"));
			if (all.size() == 0) {
				return StubServer.code(202, "相册列表为空");
			}
			JsonArray list = slice(all, page);
			if (list.size() == 0) {
				return StubServer.code(203, "已经全部加载完毕");
			}
			JsonObject respond = new JsonObject();
			respond.add("albumlist", list);
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/albuminfo2", p -> {
			if (empty(p.get("token"))) {
				return StubServer.code(101, "授权码为空");
			}
			if (empty(p.get("album_id")) || empty(p.get("p")) || empty(p.get("num"))) {
				return StubServer.code(200, "参数不完整");
			}
			int[] page = page(p);
			if (page == null || s.find("albums", "album_id", p.get("album_id")) == null) {
				return StubServer.code(203, "相册不存在");
			}
			JsonArray all = select(s.array("album_pics"), "album_id", p.get("album_id"));
			if (all.size() == 0) {
				return StubServer.code(201, "相片列表为空");
			}
			JsonArray list = slice(all, page);
			if (list.size() == 0) {
				return StubServer.code(202, "已经全部加载完毕");
			}
			JsonObject respond = new JsonObject();
			respond.add("albuminfo", list);
			return StubServer.code(100, respond);
		});

		// The share link that QQ and WeChat open: a web page of the pictures pic_id names (id1,id2,...).
		s.on("/v2.0/albumcenter", p -> {
			StringBuilder html = new StringBuilder();
			int n = 0;
			if ("share".equals(p.get("a")) && p.get("pic_id") != null) {
				for (String id : p.get("pic_id").split(",")) {
					JsonObject pic = s.find("album_pics", "pic_id", id.trim());
					if (pic != null) {
						html.append("<p><img src=\"").append(pic.get("coversrc_mid").getAsString()).append("\"></p>");
						n++;
					}
				}
			}
			html.append(n == 0 ? "<p>图片不存在</p>" : "<p>相册分享，留住精彩时刻</p>");
			return StubServer.html("相册分享", html.toString());
		});

		// Multipart upload (the app posts one file, part name whatever): stored and served at the address answered.
		s.on("/v2.0/imgupload", p -> {
			if (empty(p.get("token"))) {
				return StubServer.code(101, "授权码为空");
			}
			byte[] file = filePart(s.body, s.contentType);
			if (file == null || file.length == 0) {
				return StubServer.code(200, "没有上传图片");
			}
			JsonArray uploads = s.array("uploads");
			String path = "/img/upload_" + (uploads.size() + 1) + ".png";
			String address = "http://127.0.0.1:" + StubServer.PORT + path;
			s.images.put(path, file);
			JsonObject upload = new JsonObject();
			upload.addProperty("picture_coversrc", address);
			upload.addProperty("size", file.length);
			uploads.add(upload);
			JsonArray respond = new JsonArray();
			JsonObject picture = new JsonObject();
			picture.addProperty("picture_coversrc", address);
			respond.add(picture);
			return StubServer.code(100, respond);
		});
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	/** The albums of a category, in the fields the screens read. */
	private static JsonArray albums(StubServer s, String cateId) {
		JsonArray list = new JsonArray();
		for (JsonElement e : select(s.array("albums"), "album_cate_id", cateId)) {
			JsonObject album = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			for (String key : new String[] { "album_id", "album_name", "coversrc", "cover_pic_id" }) {
				item.add(key, album.get(key));
			}
			list.add(item);
		}
		return list;
	}

	private static JsonArray select(JsonArray array, String key, String value) {
		JsonArray list = new JsonArray();
		for (JsonElement e : array) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				list.add(e);
			}
		}
		return list;
	}

	/** {page, size} from p and num, or null when either is not a positive number. */
	private static int[] page(Map<String, String> p) {
		try {
			int[] page = { Integer.parseInt(p.get("p")), Integer.parseInt(p.get("num")) };
			return page[0] > 0 && page[1] > 0 ? page : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static JsonArray slice(JsonArray all, int[] page) {
		JsonArray list = new JsonArray();
		for (int i = (page[0] - 1) * page[1]; i < all.size() && i < page[0] * page[1]; i++) {
			list.add(all.get(i));
		}
		return list;
	}

	/** The content of the first part of a multipart/form-data body that carries a file, or null. */
	private static byte[] filePart(byte[] body, String contentType) {
		if (body == null || contentType == null || !contentType.contains("boundary=")) {
			return null;
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		// ISO-8859-1 keeps one char per byte, so positions in the text are positions in the body.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (int at = text.indexOf(boundary); at >= 0;) {
			int next = text.indexOf(boundary, at + boundary.length());
			if (next < 0) {
				break;
			}
			int head = text.indexOf("\r\n\r\n", at);
			if (head > 0 && head < next && text.substring(at, head).contains("filename=")) {
				// the part ends with the CRLF before the next boundary
				return Arrays.copyOfRange(body, head + 4, next - 2);
			}
			at = next;
		}
		return null;
	}
}
