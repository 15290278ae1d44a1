// Stand-in for the analytics v2 SDK's Transaction (served by no registry): holds what the plug-in
// builds so the tracker can log it.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
	private final String id;
	private final long totalMicros;
	private String affiliation;
	private long taxMicros;
	private long shippingMicros;
	private final List<Item> items = new ArrayList<Item>();

	private Transaction(String id, long totalMicros) {
		this.id = id;
		this.totalMicros = totalMicros;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	public String toString() {
		return id + " " + affiliation + " total=" + totalMicros + " tax=" + taxMicros + " shipping=" + shippingMicros + " items=" + items;
	}

	public static class Builder {
		private final Transaction transaction;

		public Builder(String id, long totalMicros) {
			transaction = new Transaction(id, totalMicros);
		}

		public Builder setAffiliation(String affiliation) {
			transaction.affiliation = affiliation;
			return this;
		}

		public Builder setTotalTaxInMicros(long micros) {
			transaction.taxMicros = micros;
			return this;
		}

		public Builder setShippingCostInMicros(long micros) {
			transaction.shippingMicros = micros;
			return this;
		}

		/**
		 * The Builder makes its one Transaction up front and build returns that same object each
		 * time, so setter calls made after build still change it; the library's Builder instead
		 * makes a new Transaction from the builder's values.
		 */
		public Transaction build() {
			return transaction;
		}
	}

	public static class Item {
		private final String sku, name, category;
		private final long priceMicros, quantity;

		private Item(Builder b) {
			sku = b.sku;
			name = b.name;
			category = b.category;
			priceMicros = b.priceMicros;
			quantity = b.quantity;
		}

		@Override
		public String toString() {
			return sku + "/" + name + "/" + category + "/" + priceMicros + "x" + quantity;
		}

		public static class Builder {
			private final String sku, name;
			private final long priceMicros, quantity;
			private String category;

			public Builder(String sku, String name, long priceMicros, long quantity) {
				this.sku = sku;
				this.name = name;
				this.priceMicros = priceMicros;
				this.quantity = quantity;
			}

			public Builder setProductCategory(String category) {
				this.category = category;
				return this;
			}

			public Item build() {
				return new Item(this);
			}
		}
	}
}
