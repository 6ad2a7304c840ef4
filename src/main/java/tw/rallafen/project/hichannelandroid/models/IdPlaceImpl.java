package tw.rallafen.project.hichannelandroid.models;

import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;

/**
 * An immutable triple of id, place and cell type, all fixed in the constructor.
 */
public class IdPlaceImpl implements IdPlaceWrapper
{
    private final String identifier;
    private final int place;
    private final int cellType;

    @Override
    public String getId()
    {
        return identifier;
    }

    @Override
    public int getPlace()
    {
        return place;
    }

    @Override
    public int getCellType()
    {
        return cellType;
    }

    public IdPlaceImpl(final String id, final int place, final int cellType)
    {
        this.identifier = id;
        this.place = place;
        this.cellType = cellType;
    }

    /**
     * Equal by channel id, so the selected channel is still found in a list built again from a
     * new answer (previous/next steps from it).
     */
    @Override
    public boolean equals(Object other)
    {
        return other instanceof IdPlaceWrapper && identifier.equals(((IdPlaceWrapper) other).getId());
    }

    @Override
    public int hashCode()
    {
        return identifier.hashCode();
    }
}
