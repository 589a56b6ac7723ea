package com.dalmeren.picture.pngj.chunks;

/**
 * Chunk holding a string value, without ordering constraints.
 */
public abstract class PngValueChunk extends PngMultipleChunk {

	/**
	 * Stays null until a subclass assigns it.
	 */
	protected String value;

	public String getValue() {
		return value;
	}

	@Override
	public OrderingConstraint getOrderingConstraint() {
		return OrderingConstraint.NONE;
	}

}
