/*
 * Base for chunks that may appear only once. Equality and hash code depend solely on the runtime
 * class and the id, so two instances of the same subclass with equal ids compare equal whatever
 * else they hold, and allowsMultiple is fixed to false for every subclass.
 */
package com.dalmeren.picture.pngj.chunks;

import com.dalmeren.picture.pngj.ContentModel;

public abstract class PngSingleChunk extends PngChunk {

	protected PngSingleChunk(String id, ContentModel infoProvider) {
		super(id, infoProvider);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PngChunk other = (PngSingleChunk) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public final boolean allowsMultiple() {
		return false;
	}

}
