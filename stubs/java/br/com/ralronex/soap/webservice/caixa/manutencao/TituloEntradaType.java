// Stand-in for the generated SOAP types of the bank's boleto web service, which can't be obtained; only the members the project calls.
package br.com.ralronex.soap.webservice.caixa.manutencao;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "titulo_entrada_Type", propOrder = {
    "nossonumero", "numerodocumento", "datavencimento", "valor", "tipoespecie", "flagaceite",
    "dataemissao", "jurosmora", "posvencimento", "codigomoeda", "pagador", "multa", "pagamento"
})
public class TituloEntradaType {

    @XmlElement(name = "NOSSO_NUMERO")
    protected long nossonumero;
    @XmlElement(name = "NUMERO_DOCUMENTO")
    protected String numerodocumento;
    @XmlElement(name = "DATA_VENCIMENTO")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar datavencimento;
    @XmlElement(name = "VALOR")
    protected BigDecimal valor;
    @XmlElement(name = "TIPO_ESPECIE")
    protected Short tipoespecie;
    @XmlElement(name = "FLAG_ACEITE")
    protected String flagaceite;
    @XmlElement(name = "DATA_EMISSAO")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dataemissao;
    @XmlElement(name = "JUROS_MORA")
    protected JurosMoraType jurosmora;
    @XmlElement(name = "POS_VENCIMENTO")
    protected PosVencimentoType posvencimento;
    @XmlElement(name = "CODIGO_MOEDA")
    protected Short codigomoeda;
    @XmlElement(name = "PAGADOR")
    protected PagadorType pagador;
    @XmlElement(name = "MULTA")
    protected MultaType multa;
    @XmlElement(name = "PAGAMENTO")
    protected PagamentoType pagamento;

    public void setNOSSONUMERO(long value) {
        this.nossonumero = value;
    }

    public void setNUMERODOCUMENTO(String value) {
        this.numerodocumento = value;
    }

    public void setDATAVENCIMENTO(XMLGregorianCalendar value) {
        this.datavencimento = value;
    }

    public void setVALOR(BigDecimal value) {
        this.valor = value;
    }

    public void setTIPOESPECIE(Short value) {
        this.tipoespecie = value;
    }

    public void setFLAGACEITE(String value) {
        this.flagaceite = value;
    }

    public void setDATAEMISSAO(XMLGregorianCalendar value) {
        this.dataemissao = value;
    }

    public void setJUROSMORA(JurosMoraType value) {
        this.jurosmora = value;
    }

    public void setPOSVENCIMENTO(PosVencimentoType value) {
        this.posvencimento = value;
    }

    public void setCODIGOMOEDA(Short value) {
        this.codigomoeda = value;
    }

    public void setPAGADOR(PagadorType value) {
        this.pagador = value;
    }

    public void setMULTA(MultaType value) {
        this.multa = value;
    }

    public void setPAGAMENTO(PagamentoType value) {
        this.pagamento = value;
    }
}
