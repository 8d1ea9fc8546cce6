/*
 * Holds one signed-in user's session data and lets Android pass it between components as a
 * Parcelable. Setters and the long constructor fill the fields. Only eleven fields pass through a
 * Parcel: writeToParcel writes them, and the private constructor reads them back in the same
 * order. Fields left out of the Parcel, such as password, nombre, the logo paths and bytes, and
 * cssStyle, come back as null, false or 0. The exception is theme, which comes back as "a".
 */
package com.zalsafen.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class Usuario implements Parcelable
{
	public static final String Sesion = "usuario_sesion";
	public static final String Sesion_Pantalla = "pantalla_sesion";

	private String bodega;
    private String empleado;
    private String numCliente;
    private String nombre;
    private String login;
    private String password;
    private String pathLogo;
    private String pathCss;
    private String ruta;
    private String ubicacion;
    private String plaza;
    private String terminal;
    private String path_logo_sup;
    private byte[] bytes_path_logo;
    private byte[] bytes_path_logo_sup;
    private String cssStyle;
    private boolean permite_captura_fecha;
    private String  tablaContenedor;
    private int idgrupo;
    /**
     * Field initializers run in every constructor, so theme starts as "a" even on an instance
     * rebuilt from a Parcel.
     */
    private String theme = "a";
    private String tiporegistros;
    private String empresa;
    private int entidad;
    private int organizacion;
    private String ctracopi;

    public Usuario()
    {
    }

    /**
     * Reads must follow the exact order of writeToParcel: nine strings, then two ints. If one side
     * is reordered, each later value lands in the wrong field. For example, swapping plaza and
     * ruta only in writeToParcel would put the route into plaza.
     */
    private Usuario(Parcel in)
    {
		this.bodega = in.readString();
		this.empleado = in.readString();
		this.numCliente = in.readString();
		this.login = in.readString();
		this.plaza = in.readString(); 
		this.ruta = in.readString(); 
		this.terminal = in.readString(); 
		this.ubicacion = in.readString(); 
		this.tiporegistros = in.readString(); 
		this.entidad = in.readInt(); 
		this.organizacion = in.readInt(); 
	}

	/**
	 * Sets nine fields; bodega, empleado, terminal, entidad and the others keep their defaults
	 * until their setters run.
	 */
	public Usuario(String login, String password, String numCliente, String nombre, String ruta, String ubicacion, String plaza, String pathLogo, String pathCss)
	{
		this.ruta = ruta;
		this.ubicacion = ubicacion;
		this.plaza = plaza;
		this.login = login;
		this.password = password;
		this.numCliente = numCliente;
		this.nombre = nombre;
		this.pathLogo = pathLogo;
		this.pathCss = pathCss;
	}

	public String getCtracopi()
	{
		return ctracopi;
	}

	public void setCtracopi(String ctracopi)
	{
		this.ctracopi = ctracopi;
	}

	public String getPlaza()
	{
		return plaza;
	}

    public void setPlaza(String plaza)
    {
		this.plaza = plaza;
	}

    public String getLogin()
    {
        return login;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    public String getNumCliente()
    {
        return numCliente;
    }

    public void setNumCliente(String numCliente)
    {
        this.numCliente = numCliente;
    }

    public String getNombre()
    {
        return nombre;
    }

    public void setNombre(String nombre)
    {
        this.nombre = nombre;
    }

	public String getPathLogo()
	{
		// A blank path counts as absent: null, "" or "   " all return null, while a non-blank
		// value is returned as stored, without trimming.
		return this.pathLogo != null && this.pathLogo.trim().length() > 0 ? this.pathLogo : null;
	}

    public void setPathLogo(String pathLogo)
    {
        this.pathLogo = pathLogo;
    }

    public String getPathCss()
    {
		// Applies the same blank-to-null rule as getPathLogo.
		return this.pathCss != null && this.pathCss.trim().length() > 0 ? this.pathCss : null;
	}

    public void setPathCss(String pathCss)
    {
        this.pathCss = pathCss;
    }

	public static String getSesion()
	{
		return Sesion;
	}

	public String getRuta()
	{
		return ruta;
	}

	public void setRuta(String ruta)
	{
		this.ruta = ruta;
	}

	public String getUbicacion()
	{
		return ubicacion;
	}

	public void setUbicacion(String ubicacion)
	{
		this.ubicacion = ubicacion;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getTerminal()
	{
		return terminal;
	}

	public void setTerminal(String terminal)
	{
		this.terminal = terminal;
	}

	public String getPath_logo_sup()
	{
		// Applies the same blank-to-null rule, so callers only have to check for null.
		return path_logo_sup != null && path_logo_sup.trim().length() > 0 ? path_logo_sup : null;
	}

	public void setPath_logo_sup(String path_logo_sup)
	{
		this.path_logo_sup = path_logo_sup;
	}

	public byte[] getBytes_path_logo()
	{
		return bytes_path_logo;
	}

	public void setBytes_path_logo(byte[] bytes_path_logo)
	{
		this.bytes_path_logo = bytes_path_logo;
	}

	public byte[] getBytes_path_logo_sup()
	{
		return bytes_path_logo_sup;
	}

	public void setBytes_path_logo_sup(byte[] bytes_path_logo_sup)
	{
		this.bytes_path_logo_sup = bytes_path_logo_sup;
	}

	public String getCssStyle()
	{
		return cssStyle;
	}

	public void setCssStyle(String cssStyle)
	{
		this.cssStyle = cssStyle;
	}

	public boolean isPermite_captura_fecha()
	{
		return permite_captura_fecha;
	}

	public void setPermite_captura_fecha(boolean permite_captura_fecha)
	{
		this.permite_captura_fecha = permite_captura_fecha;
	}

	public void setTablaContenedor(String tablaContenedor)
	{
		this.tablaContenedor = tablaContenedor;
	}

	public String getBodega()
	{
		return bodega;
	}

	public void setBodega(String bodega)
	{
		this.bodega = bodega;
	}

	public int getIdgrupo()
	{
		return idgrupo;
	}

	public void setIdgrupo(int idgrupo)
	{
		this.idgrupo = idgrupo;
	}

	public String getTheme()
	{
		return theme;
	}

	public void setTheme(String theme)
	{
		this.theme = theme;
	}

	public String getEmpleado()
	{
		return empleado;
	}

	public void setEmpleado(String empleado)
	{
		this.empleado = empleado;
	}

	public String getTiporegistros()
	{
		// Falls back to "all" when the field is null or only whitespace; " x " is returned with
		// its spaces. The raw field, null included, is what goes into the Parcel, so the fallback
		// still applies after unparceling.
		return this.tiporegistros == null ? "all" : (this.tiporegistros.trim().length() <= 0 ? "all" : this.tiporegistros);
	}

	public void setTiporegistros(String tiporegistros)
	{
		this.tiporegistros = tiporegistros;
	}

	public String getEmpresa()
	{
		return empresa;
	}

	public void setEmpresa(String empresa)
	{
		this.empresa = empresa;
	}

	public int getEntidad()
	{
		return entidad;
	}

	public void setEntidad(int entidad)
	{
		this.entidad = entidad;
	}

	public int getOrganizacion()
	{
		return organizacion;
	}

	public void setOrganizacion(int organizacion)
	{
		this.organizacion = organizacion;
	}

	@Override
	public int describeContents()
	{
		// Returning 0 tells Android the Parcel carries no special objects such as file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.bodega);
		dest.writeString(this.empleado);
		dest.writeString(this.numCliente);
		dest.writeString(this.login);
		dest.writeString(this.plaza); 
		dest.writeString(this.ruta); 
		dest.writeString(this.terminal); 
		dest.writeString(this.ubicacion); 
		// tiporegistros is written raw, not through its getter, so a null stays null on the other
		// side.
		dest.writeString(this.tiporegistros); 
		dest.writeInt(this.entidad); 
		dest.writeInt(this.organizacion); 
	}

	/**
	 * Android finds this static CREATOR field by name to rebuild Usuario objects. newArray only
	 * allocates an array whose slots are all null.
	 */
	public static final Parcelable.Creator<Usuario> CREATOR = new Parcelable.Creator<Usuario>()
	{
		public Usuario createFromParcel(Parcel in)
		{
			return new Usuario(in);
		}

		public Usuario[] newArray(int size)
		{
			return new Usuario[size];
		}
	};

}
