// Place data of the stand-in autocomplete screen (no Google server here): a few dozen places with
// their addresses and coordinates, among them those the server stand-in's seed data sits in.
// A typed text finds the places whose name and address hold each of its words.
package com.google.android.libraries.places.widget;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class PlaceTable {
    private static final Place[] PLACES = {
            place("London", "London, UK", 51.5074, -0.1278),
            place("Guildhall", "Gresham Street, London EC2V 7HH, UK", 51.5157, -0.0919),
            place("Canary Wharf", "Canary Wharf, London E14 5AB, UK", 51.5054, -0.0235),
            place("Trafalgar Square", "Trafalgar Square, London WC2N 5DN, UK", 51.5080, -0.1281),
            place("London St Pancras International", "Euston Road, London N1C 4QP, UK", 51.5318, -0.1263),
            place("London Heathrow Airport", "Hounslow TW6 1QG, UK", 51.4700, -0.4543),
            place("Heathrow Terminal 5", "Wallis Road, Hounslow TW6 2GA, UK", 51.4722, -0.4887),
            place("London Gatwick Airport", "Horley, Gatwick RH6 0NP, UK", 51.1481, -0.1903),
            place("Liverpool", "Liverpool, UK", 53.4084, -2.9916),
            place("Liverpool Lime Street", "Lime Street, Liverpool L1 1JD, UK", 53.4074, -2.9778),
            place("Royal Albert Dock", "Royal Albert Dock, Liverpool L3 4AF, UK", 53.4004, -2.9923),
            place("Paris", "Paris, France", 48.8566, 2.3522),
            place("Paris Gare du Nord", "18 Rue de Dunkerque, 75010 Paris, France", 48.8809, 2.3553),
            place("Eiffel Tower", "Champ de Mars, 75007 Paris, France", 48.8584, 2.2945),
            place("Paris Charles de Gaulle Airport", "95700 Roissy-en-France, France", 49.0097, 2.5479),
            place("Nairobi", "Nairobi, Kenya", -1.2921, 36.8219),
            place("Nairobi Serena Hotel", "Kenyatta Avenue, Nairobi, Kenya", -1.2906, 36.8156),
            place("Mombasa Road", "Mombasa Road, Nairobi, Kenya", -1.3190, 36.8500),
            place("Nairobi Terminus", "Syokimau, Nairobi, Kenya", -1.3600, 36.9100),
            place("Jomo Kenyatta International Airport", "Airport North Road, Nairobi, Kenya", -1.3192, 36.9278),
            place("Mombasa", "Mombasa, Kenya", -4.0435, 39.6682),
            place("Fort Jesus", "Nkrumah Road, Mombasa, Kenya", -4.0628, 39.6794),
            place("Mombasa Terminus", "Miritini, Mombasa, Kenya", -4.0300, 39.6300),
            place("Moi International Airport", "Airport Road, Mombasa, Kenya", -4.0348, 39.5942),
            place("Lagos", "Lagos, Nigeria", 6.5244, 3.3792),
            place("Lagos Marina Hotel", "Marina, Lagos Island, Lagos, Nigeria", 6.4500, 3.4000),
            place("Victoria Island", "Victoria Island, Lagos, Nigeria", 6.4281, 3.4219),
            place("Murtala Muhammed International Airport", "Ikeja, Lagos, Nigeria", 6.5774, 3.3212),
            place("Dubai", "Dubai, United Arab Emirates", 25.2048, 55.2708),
            place("Burj Khalifa", "Sheikh Mohammed bin Rashid Boulevard, Dubai, United Arab Emirates", 25.1972, 55.2744),
            place("Dubai International Airport", "Al Garhoud, Dubai, United Arab Emirates", 25.2528, 55.3644),
            place("Tokyo", "Tokyo, Japan", 35.6762, 139.6503),
            place("Tokyo Station", "Marunouchi, Chiyoda City, Tokyo 100-0005, Japan", 35.6812, 139.7671),
            place("Narita International Airport", "Narita, Chiba 282-0004, Japan", 35.7720, 140.3929),
            place("Mexico City", "Mexico City, CDMX, Mexico", 19.4326, -99.1332),
            place("Mexico City International Airport", "Venustiano Carranza, Mexico City, CDMX, Mexico", 19.4363, -99.0721),
            place("Acapulco", "Acapulco, Guerrero, Mexico", 16.8531, -99.8237),
            place("Sao Paulo", "Sao Paulo, Brazil", -23.5505, -46.6333),
            place("Sao Paulo Guarulhos International Airport", "Guarulhos, Sao Paulo, Brazil", -23.4356, -46.4731),
    };

    private PlaceTable() {
    }

    private static Place place(String name, String address, double latitude, double longitude) {
        return new Place(null, name, address, new LatLng(latitude, longitude));
    }

    /**
     * Unlike the Places SDK, which asks Google's server for predictions, this stub matches
     * locally. The text is lowercased and split on whitespace, and a place matches when every word
     * is a substring of "name, address". For example, "lime street" finds only Liverpool Lime
     * Street.
     */
    static List<Place> find(String text) {
        String[] words = text.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Place> found = new ArrayList<>();
        for (Place place : PLACES) {
            String where = (place.getName() + ", " + place.getAddress()).toLowerCase(Locale.ROOT);
            // Empty or blank text leaves one empty word. Without this start value it would match
            // every place, so here it finds none.
            boolean all = !words[0].isEmpty();
            for (String word : words) {
                all &= where.contains(word);
            }
            if (all) {
                found.add(place);
            }
        }
        return found;
    }
}
