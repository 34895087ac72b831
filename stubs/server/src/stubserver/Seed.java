// Replacement for the app's backend (stub server): reads the seed data file.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The seed data of the stub server, read from one text file (stubs/server/data/seed.txt): one
 * record per line, fields separated by "|", "#" starts a comment line. See the file for the
 * record kinds.
 */
final class Seed {

    static final String RESOURCE = "/seed.txt";
    static final String DEFAULT_FILE = "stubs/server/data/seed.txt";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ROOT);

    static final class CarType {
        final String cate;
        final String name;
        final double base;
        final double perKm;
        final String image;

        CarType(String cate, String name, double base, double perKm, String image) {
            this.cate = cate;
            this.name = name;
            this.base = base;
            this.perKm = perKm;
            this.image = image;
        }
    }

    static final class Driver {
        final String id;
        final String name;
        final String phone;
        final String vehicle;
        final String cate;
        final String latText;
        final String lngText;
        final double lat;
        final double lng;

        Driver(String id, String name, String phone, String vehicle, String cate, String latText, String lngText) {
            this.id = id;
            this.name = name;
            this.phone = phone;
            this.vehicle = vehicle;
            this.cate = cate;
            this.latText = latText;
            this.lngText = lngText;
            this.lat = Double.parseDouble(latText);
            this.lng = Double.parseDouble(lngText);
        }
    }

    static final class CardType {
        final String payMethod;
        final String brand;
        final String image;

        CardType(String payMethod, String brand, String image) {
            this.payMethod = payMethod;
            this.brand = brand;
            this.image = image;
        }
    }

    static final class Promo {
        final String code;
        final String title;
        final String text;
        final String kind; // PERCENT or FLAT
        final double value;
        final int limit;  // uses allowed per user
        final LocalDate expiry;
        final String expiryText;

        Promo(String code, String title, String text, String kind, double value, int limit, String expiryText) {
            this.code = code;
            this.title = title;
            this.text = text;
            this.kind = kind;
            this.value = value;
            this.limit = limit;
            this.expiryText = expiryText;
            this.expiry = LocalDate.parse(expiryText, DATE);
        }

        /** Amount taken off fare (whole units), capped at the fare. */
        long discountOn(long fare) {
            double d = "PERCENT".equals(kind) ? fare * value / 100.0 : value;
            long rounded = Math.round(d);
            return Math.max(0, Math.min(fare, rounded));
        }
    }

    static final class SavedCard {
        final String owner; // e-mail (case-insensitive) or phone digits of the owner
        final String brand;
        final String alias;
        final String name;
        final String expdate;
        final String last4;
        final String autoid;

        SavedCard(String owner, String brand, String alias, String name, String expdate, String last4, String autoid) {
            this.owner = owner;
            this.brand = brand;
            this.alias = alias;
            this.name = name;
            this.expdate = expdate;
            this.last4 = last4;
            this.autoid = autoid;
        }
    }

    static final class PastRide {
        final String phone;
        final String status; // "4" completed, "5" cancelled
        final String cate;
        final String pickLocation;
        final String dropLocation;
        final String pickLat;
        final String pickLng;
        final double pickLatV;
        final double pickLngV;
        final String pickDate;
        final String pickTime;
        final double km;
        final String minutes;
        final String waiting;
        final String promo; // "" when none
        final String driverId;

        PastRide(String[] f) {
            this.phone = f[1];
            this.status = f[2];
            this.cate = f[3];
            this.pickLocation = f[4];
            this.dropLocation = f[5];
            this.pickLat = f[6];
            this.pickLng = f[7];
            this.pickLatV = Double.parseDouble(f[6]);
            this.pickLngV = Double.parseDouble(f[7]);
            this.pickDate = f[8];
            this.pickTime = f[9];
            this.km = Double.parseDouble(f[10]);
            this.minutes = "-".equals(f[11]) ? "" : f[11];
            this.waiting = "-".equals(f[12]) ? "" : f[12];
            this.promo = "-".equals(f[13]) ? "" : f[13];
            this.driverId = f[14];
        }
    }

    int latestVersionCode;
    final List<CarType> carTypes = new ArrayList<CarType>();
    final List<Driver> drivers = new ArrayList<Driver>();
    final List<String> payMethods = new ArrayList<String>();
    final List<CardType> cardTypes = new ArrayList<CardType>();
    final List<Promo> promos = new ArrayList<Promo>();
    final List<SavedCard> savedCards = new ArrayList<SavedCard>();
    final List<PastRide> pastRides = new ArrayList<PastRide>();
    /** Picture names served under api + "img/" (of car and card types). */
    Set<String> imageNames;
    String source = "";

    /**
     * Loads the seed: from the given file when path is not null, else the classpath resource
     * "/seed.txt", else the file stubs/server/data/seed.txt relative to the working directory.
     */
    static Seed load(String path) throws IOException {
        if (path != null && !path.isEmpty()) {
            return fromStream(new FileInputStream(path), path);
        }
        InputStream in = Seed.class.getResourceAsStream(RESOURCE);
        if (in != null) {
            return fromStream(in, "classpath:" + RESOURCE);
        }
        File f = new File(DEFAULT_FILE);
        if (f.isFile()) {
            return fromStream(new FileInputStream(f), f.getPath());
        }
        throw new IOException("seed file not found: neither classpath " + RESOURCE + " nor " + f.getAbsolutePath());
    }

    private static Seed fromStream(InputStream in, String source) throws IOException {
        Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
        try {
            return parse(r, source);
        } finally {
            r.close();
        }
    }

    static Seed parse(Reader reader, String source) throws IOException {
        Seed s = new Seed();
        s.source = source;
        BufferedReader br = new BufferedReader(reader);
        String line;
        int no = 0;
        while ((line = br.readLine()) != null) {
            no++;
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            String[] f = t.split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
                if (f[i].contains("~") || f[i].contains("null") || f[i].contains("Null")) {
                    throw bad(source, no, "values may not contain \"~\" or the text \"null\"");
                }
            }
            try {
                s.add(f);
            } catch (RuntimeException e) {
                throw bad(source, no, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        if (s.carTypes.isEmpty()) {
            throw new IOException(source + ": no car types");
        }
        Set<String> images = new HashSet<String>();
        for (CarType c : s.carTypes) {
            images.add(c.image);
        }
        for (CardType c : s.cardTypes) {
            images.add(c.image);
        }
        s.imageNames = Collections.unmodifiableSet(images);
        return s;
    }

    private void add(String[] f) {
        String kind = f[0];
        if ("version".equals(kind)) {
            need(f, 2);
            latestVersionCode = Integer.parseInt(f[1]);
        } else if ("cartype".equals(kind)) {
            need(f, 6);
            carTypes.add(new CarType(f[1].toUpperCase(Locale.ROOT), f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]), f[5]));
        } else if ("driver".equals(kind)) {
            need(f, 8);
            drivers.add(new Driver(f[1], f[2], f[3], f[4], f[5].toUpperCase(Locale.ROOT), f[6], f[7]));
        } else if ("paymethod".equals(kind)) {
            need(f, 2);
            payMethods.add(f[1]);
        } else if ("cardtype".equals(kind)) {
            need(f, 4);
            if (f[2].contains(" ")) {
                throw new IllegalArgumentException("card brand may not contain spaces");
            }
            cardTypes.add(new CardType(f[1], f[2], f[3]));
        } else if ("promo".equals(kind)) {
            need(f, 8);
            String k = f[4].toUpperCase(Locale.ROOT);
            if (!"PERCENT".equals(k) && !"FLAT".equals(k)) {
                throw new IllegalArgumentException("promo kind must be PERCENT or FLAT");
            }
            try {
                promos.add(new Promo(f[1].toUpperCase(Locale.ROOT), f[2], f[3], k, Double.parseDouble(f[5]), Integer.parseInt(f[6]), f[7]));
            } catch (DateTimeParseException e) {
                throw new IllegalArgumentException("promo expiry must be dd/MM/yyyy");
            }
        } else if ("savedcard".equals(kind)) {
            need(f, 8);
            savedCards.add(new SavedCard(f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
        } else if ("pastride".equals(kind)) {
            need(f, 15);
            PastRide p = new PastRide(f);
            if (!"4".equals(p.status) && !"5".equals(p.status)) {
                throw new IllegalArgumentException("past ride status must be 4 or 5");
            }
            pastRides.add(p);
        } else {
            throw new IllegalArgumentException("unknown record kind " + kind);
        }
    }

    private static void need(String[] f, int n) {
        if (f.length != n) {
            throw new IllegalArgumentException(f[0] + " needs " + n + " fields, got " + f.length);
        }
    }

    private static IOException bad(String source, int line, String why) {
        return new IOException(source + ":" + line + ": " + why);
    }

    CarType carType(String cate) {
        for (CarType c : carTypes) {
            if (c.cate.equalsIgnoreCase(cate)) {
                return c;
            }
        }
        return null;
    }

    /** The type used when the app sends no car type: "C" when seeded, else the first. */
    CarType defaultCarType() {
        CarType c = carType("C");
        return c != null ? c : carTypes.get(0);
    }

    Driver driver(String id) {
        for (Driver d : drivers) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    Promo promo(String code) {
        for (Promo p : promos) {
            if (p.code.equalsIgnoreCase(code)) {
                return p;
            }
        }
        return null;
    }
}
