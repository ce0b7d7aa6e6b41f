// Stand-in for the generated SOAP types of the bank's boleto web service, which can't be obtained; only the members the project calls.
package br.gov.caixa.sibar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Only setters are kept here, while classes that xjc generates for JAXB also carry a getter for
 * each property, so these values can be read back only through marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HEADER_BARRAMENTO_TYPE", propOrder = {
    "versao", "autenticacao", "usuarioservico", "operacao", "sistemaorigem", "datahora"
})
public class HEADERBARRAMENTOTYPE {

    @XmlElement(name = "VERSAO")
    protected String versao;
    @XmlElement(name = "AUTENTICACAO")
    protected String autenticacao;
    @XmlElement(name = "USUARIO_SERVICO")
    protected String usuarioservico;
    @XmlElement(name = "OPERACAO")
    protected String operacao;
    @XmlElement(name = "SISTEMA_ORIGEM")
    protected String sistemaorigem;
    @XmlElement(name = "DATA_HORA")
    protected String datahora;

    public void setVERSAO(String value) {
        this.versao = value;
    }

    public void setAUTENTICACAO(String value) {
        this.autenticacao = value;
    }

    public void setUSUARIOSERVICO(String value) {
        this.usuarioservico = value;
    }

    public void setOPERACAO(String value) {
        this.operacao = value;
    }

    public void setSISTEMAORIGEM(String value) {
        this.sistemaorigem = value;
    }

    public void setDATAHORA(String value) {
        this.datahora = value;
    }
}
