// Stand-in for the Supplementaries mod's BookType: only the members this project calls.
package net.mehvahdjukaar.supplementaries.common.block.placeable_book;

public class BookType {
}
