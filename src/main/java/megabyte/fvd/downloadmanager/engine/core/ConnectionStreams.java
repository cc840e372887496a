/*
 * Pairs an HTTP connection with its response body stream, opened in the constructor, so an
 * IOException from getInputStream reaches the caller at once.
 */
package megabyte.fvd.downloadmanager.engine.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

final class ConnectionStreams {
    
    public HttpURLConnection connection;
    public InputStream stream;
    
    public ConnectionStreams(HttpURLConnection connection) throws IOException {
        super();
        
        this.connection = connection;
        this.stream = connection.getInputStream();
    }
}
