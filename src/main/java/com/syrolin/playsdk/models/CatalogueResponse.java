package com.syrolin.playsdk.models;

import java.util.List;

/**
 * The pre-trip catalogue: the music section (its song lists and its categories) and the radio stations.
 */
public class CatalogueResponse {

    private Music music;
    private List<Playlist> stations;

    public Music getMusic() {
        return music;
    }

    /** The music section, as the catalogue screen reads it. */
    public Music getMusicData() {
        return music;
    }

    public List<Playlist> getStations() {
        return stations;
    }

    /** The radio stations, as the catalogue screen counts them. */
    public List<Playlist> getRadioStations() {
        return stations;
    }

    public static class Music {
        private MusicData data;
        private Catalogue catalogue;

        public MusicData getData() {
            return data;
        }

        public Catalogue getCatalogue() {
            return catalogue;
        }
    }

    public static class MusicData {
        private List<Song2> songs;

        public List<Song2> getSongs() {
            return songs;
        }
    }

    public static class Catalogue {
        private List<Playlist> categories;

        public List<Playlist> getCategories() {
            return categories;
        }
    }
}
