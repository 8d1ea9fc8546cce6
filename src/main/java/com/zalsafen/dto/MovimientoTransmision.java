/*
 * Carries one movement record as a flat set of optional string fields plus a few numeric ones,
 * which Jackson binds to and from JSON through the getters and setters. Each method reads or
 * writes exactly one field, and no field depends on another, so a message can fill any subset
 * while the rest stay null or zero. Field declarations are scattered between the accessors, and
 * several groups reuse the names of Recoleccion's fields. Most fields are package-private, so
 * other classes in com.zalsafen.dto can reach them without the accessors.
 */
package com.zalsafen.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Unknown JSON keys are dropped on read instead of failing, and null fields are left out on write.
 * An otherwise empty object therefore serializes only its primitives: rowid, cantidad, transmitido
 * and peso, each written as zero.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MovimientoTransmision {

	/**
	 * Other code in the same package can set these fields directly and skip the setters. Jackson
	 * still reaches them through the public accessors, whose names set the JSON keys; for example,
	 * getEstatus_contenedor maps to estatus_contenedor.
	 */
	String 	fecha,folio,oriReg,vehiculo,contenedor,guiaCasamiento,cveLog,ruta,estatus_contenedor,estatus_unidad,estatus_vehiculo,estatus_empleado;
	
	String login;
	
	
	String serie,lote;
	/**
	 * Latitud and longitud are kept as strings, so no numeric parsing or range check happens here,
	 * and whatever text arrives is passed on unchanged.
	 */
	String latitud,longitud;
	String idimagen;
	
	String material;

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public String getIdimagen() {
		return idimagen;
	}

	public void setIdimagen(String idimagen) {
		this.idimagen = idimagen;
	}

	public String getUbicacion() {
		return ubicacion;
	}

	public void setUbicacion(String ubicacion) {
		this.ubicacion = ubicacion;
	}

	/**
	 * Bodega and ubicacion are private, unlike most of their neighbours, so only their accessors
	 * reach them. They are declared after the ubicacion accessors, which Java allows for fields.
	 */
	private String	bodega, ubicacion;

		
	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getBodega() {
		return bodega;
	}

	public void setBodega(String bodega) {
		this.bodega = bodega;
	}

	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

	/**
	 * As a primitive long, rowid is 0 when never set and is always written, because the NON_NULL
	 * rule skips only null values. A JSON message without this key therefore reads back as 0, not
	 * as absent.
	 */
	long rowid;

	public String getTipoMensaje() {
		return tipoMensaje;
	}

	public void setTipoMensaje(String tipoMensaje) {
		this.tipoMensaje = tipoMensaje;
	}

	public String getTipoMovimiento() {
		return tipoMovimiento;
	}

	public void setTipoMovimiento(String tipoMovimiento) {
		this.tipoMovimiento = tipoMovimiento;
	}

	String	tipoMensaje,tipoMovimiento,idguia;

	
	public String getIdguia() {
		return idguia;
	}

	public void setIdguia(String idguia) {
		this.idguia = idguia;
	}

	public String getRuta() {
		return ruta;
	}

	public void setRuta(String ruta) {
		this.ruta = ruta;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getOriReg() {
		return oriReg;
	}

	public void setOriReg(String oriReg) {
		this.oriReg = oriReg;
	}

	public String getPlaza() {
		return plaza;
	}

	public void setPlaza(String plaza) {
		this.plaza = plaza;
	}

	String plaza;
	String empleado;

	public String getEmpleado() {
		return empleado;
	}

	public void setEmpleado(String empleado) {
		this.empleado = empleado;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getCveLog() {
		return cveLog;
	}

	public void setCveLog(String cveLog) {
		this.cveLog = cveLog;
	}

	public String getGuiaCasamiento() {
		return guiaCasamiento;
	}

	public void setGuiaCasamiento(String guiaCasamiento) {
		this.guiaCasamiento = guiaCasamiento;
	}

	

	public String getContenedor() {
		return contenedor;
	}

	public void setContenedor(String contenedor) {
		this.contenedor = contenedor;
	}

	public String getVehiculo() {
		return vehiculo;
	}

	public void setVehiculo(String vehiculo) {
		this.vehiculo = vehiculo;
	}

	public String getEstatus_contenedor() {
		return estatus_contenedor;
	}

	public void setEstatus_contenedor(String estatus_contenedor) {
		this.estatus_contenedor = estatus_contenedor;
	}

	public String getEstatus_unidad() {
		return estatus_unidad;
	}

	public void setEstatus_unidad(String estatus_unidad) {
		this.estatus_unidad = estatus_unidad;
	}

	public String getEstatus_vehiculo() {
		return estatus_vehiculo;
	}

	public void setEstatus_vehiculo(String estatus_vehiculo) {
		this.estatus_vehiculo = estatus_vehiculo;
	}

	public String getEstatus_empleado() {
		return estatus_empleado;
	}

	public void setEstatus_empleado(String estatus_empleado) {
		this.estatus_empleado = estatus_empleado;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * The accessor names keep the underscore, so the JSON key is orden_servicio.
	 */
	String orden_servicio;
	
	
	
	public String getOrden_servicio() {
		return orden_servicio;
	}

	public void setOrden_servicio(String orden_servicio) {
		this.orden_servicio = orden_servicio;
	}

	public String getFolio() {
		return folio;
	}

	public void setFolio(String folio) {
		this.folio = folio;
	}


	
	/**
	 * Numeconomico, quienrechaza and motivo are independent strings, and setting one does not
	 * require the others.
	 */
	String numeconomico;
	String quienrechaza;
	String motivo;
	
	public String getNumeconomico() {
		return numeconomico;
	}

	public void setNumeconomico(String numeconomico) {
		this.numeconomico = numeconomico;
	}

	public String getQuienrechaza() {
		return quienrechaza;
	}

	public void setQuienrechaza(String quienrechaza) {
		this.quienrechaza = quienrechaza;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	String estatus;

	public String getEstatus() {
		return estatus;
	}

	public void setEstatus(String estatus) {
		this.estatus = estatus;
	}

	/**
	 * These four fields are private, and their setters appear before their declarations. Jackson
	 * pairs each setter with the getter of the same name further down.
	 */
	private String 		siglasplaza;
		
		public void setSiglasplaza(String siglasplaza) {
		this.siglasplaza = siglasplaza;
	}

		public void setSiglasregistro(String siglasregistro) {
		this.siglasregistro = siglasregistro;
	}

		public void setNumcliente(String numcliente) {
		this.numcliente = numcliente;
	}

		/**
		 * A non-null password is written out with the rest of the object on serialization, because
		 * getPassword is public and only nulls are omitted.
		 */
		public void setPassword(String password) {
		this.password = password;
	}

		private String siglasregistro;
		private String numcliente;
		private String password;
		

		public String getSiglasplaza() {
			return siglasplaza;
		}

		public String getSiglasregistro() {
			return siglasregistro;
		}

		public String getNumcliente() {
			return numcliente;
		}

		public String getPassword() {
			return password;
		}

		
	/**
	 * Telefono, nomRecibe, the identification pair and the other fields in this group can each be
	 * null on their own; nothing here requires them to be filled together.
	 */
	String telefono;
	String nomRecibe;
	String tipoIdentificacion;
	String numeroIdentificacion;
	String idfirma;
	/**
	 * ImaBase64 holds its payload as one String, so the whole content stays in memory and goes
	 * into the JSON whenever it is set. No decoding or size check happens here.
	 */
	String imaBase64;
	String nota;
	String idtipodocumento;

	/**
	 * Nombrefirma is private while its neighbours are package-private, so it is reachable only
	 * through its accessors.
	 */
	private String nombrefirma;

	

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getNomRecibe() {
		return nomRecibe;
	}

	public void setNomRecibe(String nomRecibe) {
		this.nomRecibe = nomRecibe;
	}

	public String getTipoIdentificacion() {
		return tipoIdentificacion;
	}

	public void setTipoIdentificacion(String tipoIdentificacion) {
		this.tipoIdentificacion = tipoIdentificacion;
	}

	public String getNumeroIdentificacion() {
		return numeroIdentificacion;
	}

	public void setNumeroIdentificacion(String numeroIdentificacion) {
		this.numeroIdentificacion = numeroIdentificacion;
	}

	public String getIdfirma() {
		return idfirma;
	}

	public void setIdfirma(String idfirma) {
		this.idfirma = idfirma;
	}

	public String getImaBase64() {
		return imaBase64;
	}

	public void setImaBase64(String imaBase64) {
		this.imaBase64 = imaBase64;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	public String getIdtipodocumento() {
		return idtipodocumento;
	}

	public void setIdtipodocumento(String idtipodocumento) {
		this.idtipodocumento = idtipodocumento;
	}

	public String getNombrefirma() {
		return nombrefirma;
	}

	public void setNombrefirma(String nombrefirma) {
		this.nombrefirma = nombrefirma;
	}

	String pedido,guiacaja;
	String idproducto;
	/**
	 * Productos keeps whatever list reference is passed to setProductos, and getProductos returns
	 * that same reference, so later changes by the caller show through. A null list is omitted on
	 * write.
	 */
	List<String> productos;

	public String getPedido() {
		return pedido;
	}

	public void setPedido(String pedido) {
		this.pedido = pedido;
	}

	public String getGuiacaja() {
		return guiacaja;
	}

	public void setGuiacaja(String guiacaja) {
		this.guiacaja = guiacaja;
	}

	public String getIdproducto() {
		return idproducto;
	}

	public void setIdproducto(String idproducto) {
		this.idproducto = idproducto;
	}

	public List<String> getProductos() {
		return productos;
	}

	public void setProductos(List<String> productos) {
		this.productos = productos;
	}

	
	
		/**
		 * Cantidad and transmitido are ints that default to 0 and are always written, so a reader
		 * cannot tell an unset value from an explicit zero.
		 */
		int	cantidad,	transmitido;
		/**
		 * Peso is a float, so decimal weights such as 0.1 are held approximately, and values
		 * beyond about seven significant digits lose precision.
		 */
		float peso;
		
		
		
		/**
		 * These thirteen fields, together with estatus, folio, empleado, cantidad and peso
		 * declared elsewhere in this class, match every field of Recoleccion by name, so the same
		 * JSON keys bind on both classes. The key spelling, for example dir_recolecion, must match
		 * exactly.
		 */
		String
					contacto,operador,ayudante,economico_vehiculo,
					economico_contenedor,cita,dir_recolecion,dir_entrega,
					generales,observacion,tipo,fecha_recol,fecha_entrega;
		

		public String getOperador() {
			return operador;
		}

		public void setOperador(String operador) {
			this.operador = operador;
		}

		public String getAyudante() {
			return ayudante;
		}

		public void setAyudante(String ayudante) {
			this.ayudante = ayudante;
		}

		public String getEconomico_vehiculo() {
			return economico_vehiculo;
		}

		public void setEconomico_vehiculo(String economico_vehiculo) {
			this.economico_vehiculo = economico_vehiculo;
		}

		public String getEconomico_contenedor() {
			return economico_contenedor;
		}

		public void setEconomico_contenedor(String economico_contenedor) {
			this.economico_contenedor = economico_contenedor;
		}

		public String getCita() {
			return cita;
		}

		public void setCita(String cita) {
			this.cita = cita;
		}

		public String getDir_recolecion() {
			return dir_recolecion;
		}

		public void setDir_recolecion(String dir_recolecion) {
			this.dir_recolecion = dir_recolecion;
		}

		public String getDir_entrega() {
			return dir_entrega;
		}

		public void setDir_entrega(String dir_entrega) {
			this.dir_entrega = dir_entrega;
		}

		public String getGenerales() {
			return generales;
		}

		public void setGenerales(String generales) {
			this.generales = generales;
		}

		public String getObservacion() {
			return observacion;
		}

		public void setObservacion(String observacion) {
			this.observacion = observacion;
		}

		public String getTipo() {
			return tipo;
		}

		public void setTipo(String tipo) {
			this.tipo = tipo;
		}

		public String getFecha_recol() {
			return fecha_recol;
		}

		public void setFecha_recol(String fecha_recol) {
			this.fecha_recol = fecha_recol;
		}

		public String getFecha_entrega() {
			return fecha_entrega;
		}

		public void setFecha_entrega(String fecha_entrega) {
			this.fecha_entrega = fecha_entrega;
		}

		public String getContacto() {
			return contacto;
		}

		public void setContacto(String contacto) {
			this.contacto = contacto;
		}

		/**
		 * Transmitido is an int, not a boolean, so any integer is accepted here, and an unset
		 * value reads as 0.
		 */
		public int getTransmitido() {
			return transmitido;
		}

		public void setTransmitido(int transmitido) {
			this.transmitido = transmitido;
		}

		public int getCantidad() {
			return cantidad;
		}

		public void setCantidad(int cantidad) {
			this.cantidad = cantidad;
		}

		public float getPeso() {
			return peso;
		}

		public void setPeso(float peso) {
			this.peso = peso;
		}
		
						
}
