/*
 * Pairs a country's id, name and code; the fields are package-private, so only code in utils reads
 * them.
 */
package utils;

public class CountryData {
    String id;
    String country;
    String code;

    public CountryData(String id, String country, String code) {
        super();
        this.id = id;
        this.country = country;
        this.code = code;
    }

    public CountryData() {

    }
}
