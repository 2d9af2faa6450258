/**
 * Holds eight header strings indexed 0 to 7, each starting as an empty string padded through the
 * parent's pad_string to 472.
 */
class JSIHeaders {

	private String[] headers = new String[8];
	Query outerparent;

	JSIHeaders(Query o) {
		outerparent = o;
		for (int i = 0; i < 8; i++) {
			headers[i] = "";
			headers[i] = outerparent.pad_string(headers[i], 472);
		}
	}

	public void set_header(int num, String val) {
		headers[num] = val;
	}

	public String get_header(int num) {
		return headers[num];
	}
}
