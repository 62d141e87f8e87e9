/*
 * Builds a multipart/form-data body as text for string fields. Each appendData writes one part: a
 * boundary line, a Content-Disposition header naming the field, a blank line and the value.
 * getData appends the closing boundary and marks the body finished, after which appendData throws
 * IllegalStateException.
 */
package de.obnoro.photography.tools;

import java.util.Random;

public class MultipartFormData
{
  public MultipartFormData() {
    super();
    final StringBuilder sb = new StringBuilder(BOUNDARY_BEGIN);
    final Random random = new Random();
    // The boundary is the dash prefix followed by 15 random hex digits.
    for (int i = 0; i < 15; i++) {
      sb.append(Integer.toHexString(random.nextInt(16)));
    }
    sBoundary = sb.toString();
    sbData = new StringBuilder();
  }


  public String getBoundary() { return sBoundary; }


  public void appendData(final String sKey, final String sValue) {
    if (bFinished) throw new IllegalStateException("Data is already finished");
    sbData.append("--").append(sBoundary).append(CRLF);
    sbData.append("Content-Disposition: form-data; name=\"").append(sKey).append("\"")
      .append(CRLF).append(CRLF);
    sbData.append(sValue).append(CRLF);
  }


  public String getData() {
    bFinished = true;
    sbData.append("--").append(sBoundary).append("--").append(CRLF);
    return sbData.toString();
  }


  private String sBoundary;
  private StringBuilder sbData;
  private boolean bFinished;
  
  private static final String CRLF = "\r\n";
  private static final String BOUNDARY_BEGIN = "-----------------------";
}
