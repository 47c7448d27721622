/*
 * Holds the fields of one push message as the raw strings from the push data map, with no parsing
 * or validation, so callers must convert numbers, coordinates and dates themselves.
 * PushObjFactory.createPushObj fills it through the setters. The chat message object and
 * conversation id are set only for conversation-message pushes and stay null otherwise. isPASaida
 * asks PushObjFactory to recognise the type and then checks the event field, so the two classes
 * share the type codes.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM;

import br.com.solnevik.taxi.drivermachine.obj.json.MensagemJson;

import java.io.Serializable;

public class PushPayloadObj implements Serializable 
{
	/**
	 * Fixed version id; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -5418400895483177023L;
	/**
	 * Every field starts null and stays null when its key is missing from the push data.
	 */
	private String message;
	private String distanceKm;
	private String id;
	private String dateTime;
	private String tipoEvento;
	private String solicitacaoId;
	private String registroCorrida;
	private String pushExpirationDate;
	private String latitude;
	private String longitude;
	private String ticketStatus;
	private String status;
	private String tipoFinalizacao;
	private String pushType;
	private String taxistaId;
	private String pontoApoio;
	private String posicaoFila;
	/**
	 * Exposed through getMensagemWAJson and setMensagemWAJson rather than through accessors named
	 * after the field.
	 */
	private MensagemJson mensagemJson;
	private String conversaId;

	public PushPayloadObj()
	{
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getDistanceKm()
	{
		return distanceKm;
	}

	public void setDistanceKm(String distanceKm)
	{
		this.distanceKm = distanceKm;
	}

	public String getPushExpirationDate()
	{
		return pushExpirationDate;
	}

	public void setPushExpirationDate(String pushExpirationDate)
	{
		this.pushExpirationDate = pushExpirationDate;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getSolicitacaoId()
	{
		return solicitacaoId;
	}

	public void setSolicitacaoId(String solicitacaoId)
	{
		this.solicitacaoId = solicitacaoId;
	}

	public String getDateTime()
	{
		return dateTime;
	}

	public void setDateTime(String dateTime)
	{
		this.dateTime = dateTime;
	}

	public String getTipoEvento()
	{
		return tipoEvento;
	}

	public void setTipoEvento(String tipoEvento)
	{
		this.tipoEvento = tipoEvento;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getRegistroCorrida()
	{
		return registroCorrida;
	}

	public void setRegistroCorrida(String registroCorrida)
	{
		this.registroCorrida = registroCorrida;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	public String getTicketStatus()
	{
		return ticketStatus;
	}

	public void setTicketStatus(String ticketStatus)
	{
		this.ticketStatus = ticketStatus;
	}

	public String getTipoFinalizacao()
	{
		return tipoFinalizacao;
	}

	public void setTipoFinalizacao(String tipoFinalizacao)
	{
		this.tipoFinalizacao = tipoFinalizacao;
	}

	public String getPushType() 
	{
		return pushType;
	}

	public void setPushType(String pushType) 
	{
		this.pushType = pushType;
	}

	public String getTaxistaId() 
	{
		return taxistaId;
	}

	public void setTaxistaId(String taxistaId) 
	{
		this.taxistaId = taxistaId;
	}
	
	public String getPontoApoio() 
	{
		return pontoApoio;
	}

	public void setPontoApoio(String pontoApoio) 
	{
		this.pontoApoio = pontoApoio;
	}

	public String getPosicaoFila() 
	{
		return posicaoFila;
	}

	public void setPosicaoFila(String posicaoFila) 
	{
		this.posicaoFila = posicaoFila;
	}
	/**
	 * True only for a ponto-apoio-type push whose tipoEvento is exactly "S"; the match is
	 * case-sensitive, and a null tipoEvento or push type gives false.
	 */
	public boolean isPASaida() 
	{
		return PushObjFactory.isPontoApoioPush(this) && "S".equals(this.getTipoEvento());
	}

	public MensagemJson getMensagemWAJson()
	{
		return mensagemJson;
	}

	public void setMensagemWAJson(MensagemJson mensagem)
	{
		this.mensagemJson = mensagem;
	}

	/**
	 * Set alongside the message object only for conversation-message pushes.
	 */
	public String getConversaId()
	{
		return conversaId;
	}

	public void setConversaId(String conversaId)
	{
		this.conversaId = conversaId;
	}
}
