/*
 * Stream contract covering buffered reads, readiness and closed checks, a listener, release and
 * copying.
 */
package lambda;

import java.io.IOException;

public interface StreamSource {

    boolean readFrom(InputBuffer inputBuffer) throws IOException;

    boolean isReady();

    void release();

    void setListener(StreamListener listener);

    boolean isClosed();

    StreamSource copy();
}
