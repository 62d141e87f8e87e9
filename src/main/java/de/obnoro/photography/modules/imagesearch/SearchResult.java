/*
 * Holds one image search hit as plain mutable values: image number, file name and directory,
 * account number and the image's state for that account, an ID, upload and rating dates, and an
 * exclusive account number. Each field has a getter and setter pair that performs no checks, so
 * null dates, states or names are stored and returned as given.
 */
package de.obnoro.photography.modules.imagesearch;

import de.obnoro.photography.data.ImageAccountState;

import java.util.Date;

/**
 * Container class for search result data
 *
 */
public class SearchResult {
    private int nImageNr;
    private String sFilename;
    private String sDirectory;
    private int nAccountNr;
    private ImageAccountState state;
    /**
     * Starts as an empty string, so getID returns "" rather than null until setID is called; setID
     * itself does not reject null.
     */
    private String sID = "";
    private Date dtUpload;
    private Date dtRated;
    /**
     * SearchTableModel shows yes when this is greater than zero and no otherwise, so zero and
     * negative numbers both read as not exclusive.
     */
    private int nExclusiveAccount;
    
    
    public int getImageNr() {
        return nImageNr;
    }
    
    public void setImageNr( int nImageNr ) {
        this.nImageNr = nImageNr;
    }
    
    public String getFilename() {
        return sFilename;
    }
    
    public void setFilename( String sFilename ) {
        this.sFilename = sFilename;
    }
    
    public String getDirectory() {
        return sDirectory;
    }
    
    public void setDirectory( String sDirectory ) {
        this.sDirectory = sDirectory;
    }
    
    public int getAccountNr() {
        return nAccountNr;
    }
    
    public void setAccountNr( int nAccountNr ) {
        this.nAccountNr = nAccountNr;
    }
    
    public ImageAccountState getState() {
        return state;
    }
    
    public void setState( ImageAccountState state ) {
        this.state = state;
    }
    
    public String getID() {
        return sID;
    }
    
    public void setID( String sID ) {
        this.sID = sID;
    }
    
    public Date getUploadDate() {
        return dtUpload;
    }
    
    public void setUploadDate( Date dtUpload ) {
        this.dtUpload = dtUpload;
    }
    
    public Date getRatedDate() {
        return dtRated;
    }
    
    public void setRatedDate( Date dtRated ) {
        this.dtRated = dtRated;
    }
    
    public int getExclusiveAccount() {
        return nExclusiveAccount;
    }
    
    public void setExclusiveAccount( int nExclusiveAccount ) {
        this.nExclusiveAccount = nExclusiveAccount;
    }
    
}
