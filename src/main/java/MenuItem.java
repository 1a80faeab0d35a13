final class MenuItem
{
    MenuItem(MenuScreen arg0)
    {

    }

    public String label;
}
