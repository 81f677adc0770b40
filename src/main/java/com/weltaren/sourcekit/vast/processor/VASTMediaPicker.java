package com.weltaren.sourcekit.vast.processor;

import com.weltaren.sourcekit.vast.model.VASTMediaFile;

import java.util.List;

/**
 * Interface allowing implementers to choose which of the available media
 * files is played.
 */
public interface VASTMediaPicker {

	/**
	 * Implementations receive the candidate files and return the single one to play.
	 */
	public VASTMediaFile pickVideo(List<VASTMediaFile> mediaFiles);
}
