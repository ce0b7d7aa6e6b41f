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
@XmlType(name = "multa_Type", propOrder = {"data", "valor", "percentual"})
public class MultaType {

    @XmlElement(name = "DATA")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar data;
    @XmlElement(name = "VALOR")
    protected BigDecimal valor;
    @XmlElement(name = "PERCENTUAL")
    protected BigDecimal percentual;

    public void setDATA(XMLGregorianCalendar value) {
        this.data = value;
    }

    public void setVALOR(BigDecimal value) {
        this.valor = value;
    }

    public void setPERCENTUAL(BigDecimal value) {
        this.percentual = value;
    }
}
