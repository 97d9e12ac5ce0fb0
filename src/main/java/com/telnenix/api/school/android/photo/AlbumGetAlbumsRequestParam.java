package com.telnenix.api.school.android.photo;

import com.telnenix.api.school.android.ClientParameters;
import com.telnenix.api.school.android.common.RequestParam;

/** Parameters of album.getAlbumsList: one page of a user's albums. */
public class AlbumGetAlbumsRequestParam extends RequestParam {

	/** Albums per page; a shorter page is the last one. */
	public static final int DEFAULT_PAGE_COUNT = 20;

	private final int page;
	private final long uid;

	public AlbumGetAlbumsRequestParam(int page, long uid) {
		this.page = page;
		this.uid = uid;
	}

	@Override
	public ClientParameters getParams() {
		ClientParameters params = new ClientParameters();
		params.add("uid", String.valueOf(uid));
		// Page and uid are sent as given, e.g. page 2 of uid 7 gives uid=7, page=2, pagesize=20.
		params.add("page", String.valueOf(page));
		// Page size is fixed, so a page shorter than 20 is the last.
		params.add("pagesize", String.valueOf(DEFAULT_PAGE_COUNT));
		return params;
	}
}
