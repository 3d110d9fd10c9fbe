// Stand-in for the AT Internet tracker's ATParams: xt_sendTag hands the page to ATTag, which
// records it. Sends nothing anywhere.
package com.at;

public class ATParams {
	private String page;

	public void setPage(String page) {
		this.page = page;
	}

	public void xt_sendTag() {
		ATTag.send(page);
	}
}
