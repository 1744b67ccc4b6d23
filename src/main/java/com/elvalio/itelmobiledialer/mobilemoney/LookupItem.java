/*
 * An immutable id-and-name pair; the selection listeners store only the id. For example, new
 * LookupItem(3, "Bank") gives getId() 3.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * One entry the money server lists: a country, transaction type or account type, by id and name.
 */
final class LookupItem {
	LookupItem(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public final int getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	private final int id;
	private final String name;
}
