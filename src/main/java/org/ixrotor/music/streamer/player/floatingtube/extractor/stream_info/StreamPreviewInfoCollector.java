package org.ixrotor.music.streamer.player.floatingtube.extractor.stream_info;

import java.util.List;
import java.util.Vector;

import org.ixrotor.music.streamer.player.floatingtube.extractor.UrlIdHandler;

/**
 * Provides a class, that collects all the data from each {@link StreamPreviewInfoExtractor}
 * and the errors during the extraction. It is independent of the type of a stream or the service, so
 * better consider using subclasses instead of using this directly.
 */
public class StreamPreviewInfoCollector {
    private List<Throwable> errors = new Vector<>();
    private List<StreamPreviewInfo> itemList = new Vector<>();
    /**
     * The -1 is only the field default, and the constructor always overwrites it.
     */
    private int serviceId = -1;
    private UrlIdHandler urlIdHandler;

    public StreamPreviewInfoCollector(UrlIdHandler handler, int serviceId) {
        this.urlIdHandler = handler;
        this.serviceId = serviceId;
    }


    /**
     * Does nothing in this class; subclasses may override it to collect the information
     * of the given extractor.
     *
     * @param extractor extracts information from a stream
     */
    public void commit(StreamPreviewInfoExtractor extractor) {
    }

    /**
     * @return a list with extracted information from the added {@link StreamPreviewInfoExtractor}'s
     */
    public List<StreamPreviewInfo> getItemList() {
        // Returns the live list, not a copy, so callers see items added later.
        return itemList;
    }

    /**
     * @return a list which contains all occured errors as {@link Throwable}
     */
    public List<Throwable> getErrors() {
        // Every stored stack trace is printed again on each call, in addition to the print done in
        // addError.
        for (int i = 0; i < errors.size(); i++) {
            errors.get(i).printStackTrace();
        }
        return errors;
    }

    /**
     * Only an Exception is accepted, though the list holds Throwable. Each one is printed as it is
     * added.
     */
    public void addError(Exception error) {
        error.printStackTrace();
        errors.add(error);
    }
}
