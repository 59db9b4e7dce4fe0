/*
 * Serializable album read from JSON: it copies the text fields and track count, derives a release
 * year from the release string, and builds its Song list from the "Songs" array. The object passed
 * in must be non-null.
 */
package com.bellalor.volume.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Album implements Serializable {
	public static final String TAG = "Album";
	private static final long serialVersionUID = -6135387450494479941L;
	
    private String _albumCover;
    private String _id;
    private String _name;
    private String _release;
    private String _releaseYear;
    private int _tracks;
    private String _artwork;
    private ArrayList<Song> _songsArrayList;
    
    public String getId(){return _id;}
    public String getAlbumCover(){return _albumCover;}
    public String getName(){return _name;}
    public String getRelease() { return _release; }
    public String getReleaseYear(){ return _releaseYear; }
    public int getNumTracks(){return _tracks;}
    public String getArtwork(){return _artwork;}
    public ArrayList<Song> getSongsArrayList(){ return _songsArrayList; }

    
    public Album(JSONObject obj){
    	_albumCover = obj.optString("album_cover");
    	_id = obj.optString("id");
		_name = obj.optString("album_name");
		_release = obj.optString("album_release");
		
		if(_release == null){
			_release = obj.optString("album_release");
		}
		// The year is the first four characters only when the string is longer than four, so
		// "2014-05-01" gives "2014", but a bare "2014" leaves _releaseYear null.
		if(_release != null && _release.length() > 4){
			_releaseYear = _release.substring(0, 4);
		}
		_tracks = obj.optInt("num_tracks");
		_artwork = obj.optString("artwork");	
		
        // A missing array leaves the list null; entries that are not JSON objects are skipped.
        JSONArray songs = obj.optJSONArray("Songs");
        if (songs != null){
            _songsArrayList = new ArrayList<Song>();
            for (int i = 0; i < songs.length(); i++)
            {
                Song song = null;
                if (songs.optJSONObject(i) != null)
                {
                    // Each song gets the album name read above, so _name has to be set before this
                    // loop.
                    song = new Song(songs.optJSONObject(i), _name);
                }
                if (song != null){
                    _songsArrayList.add(song);
                }
            }
        }
    }
}
