// Stand-in for the Supplementaries mod's PlaceableBookManager: the book types set up once.
package net.mehvahdjukaar.supplementaries.common.block.placeable_book;

import java.util.ArrayList;

public class PlaceableBookManager {
    private static final ArrayList<BookType> BOOKS = new ArrayList<>();

    public static void setup() { BOOKS.add(new BookType()); }

    public static ArrayList<BookType> getAll() { return BOOKS; }
}
