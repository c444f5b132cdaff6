/*
 * Sends one binary POST request to the HTTP URL given by a ServerConfig and reads its reply.
 * openOutput opens the connection, sets the method and headers, and returns the body stream.
 * openInput then returns the response stream, but only for status 200. A failure in either step
 * calls close, which releases the connection and both streams and clears them so a new request can
 * start.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One request at a time: openOutput, then openInput, then close before the next request.
 */
public final class PullHttp {
  private ServerConfig owner;
  private HttpConnection connection;
  private DataOutputStream output;
  private DataInputStream input;
  
  public PullHttp(ServerConfig config) {
    this.owner  = config;
  }
  
  public final void close() {
    System.out.println("net.PullHttp.close");
    if (connection != null) {
      try {
        connection.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // The field is cleared even when closing fails, and that is what lets openOutput accept the
    // next request.
    connection = null;
    if (input != null) {
      try {
        input.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    input = null;
    if (output != null) {
      try {
        output.close();
      } catch (Exception e) {}
    }
    output = null;
    System.gc();
  }

  public final DataOutput openOutput() throws Exception {
    // Rejects a second request while a connection is still open, and leaves that one open.
    if (connection != null)
      throw new IllegalStateException();
    try {
      System.out.print("net.PullHttp.request ");
      System.out.print(this.owner.getPath());
      System.out.print(' ');
      System.out.println(this.owner.getPath("http"));
      connection = (HttpConnection) Connector.open(this.owner.getUrl("http"), Connector.READ_WRITE, true);
      connection.setRequestMethod(HttpConnection.POST);
      connection.setRequestProperty("X-Online-Host", this.owner.getHost());
      connection.setRequestProperty("Content-Type", "application/binary");
      output = connection.openDataOutputStream();
      return output;
    } catch (Exception e) {
      // The connection is released before the original exception is rethrown unchanged.
      this.close();
      e.printStackTrace();
      throw e;
    }
  }

  public final DataInput openInput() throws Exception {
    try {
      if (connection == null)
        throw new IllegalStateException();
      System.out.println("net.PullHttp.response");
      input = connection.openDataInputStream();
      // The input stream is opened before the status is read. A non-200 code becomes an
      // IOException holding the code and message, which the catch below replaces.
      int code = connection.getResponseCode();
      if (HttpConnection.HTTP_OK != code)
        throw new IOException(new StringBuffer().append(code).append(connection.getResponseMessage()).toString());

      return input;
    } catch (Exception ex) {
      this.close();
      ex.printStackTrace();
      // Every failure here, including a call with no open connection, reaches the caller as this
      // one fixed message.
      throw new IOException("无法连接服务器！");
    }
  }
}
