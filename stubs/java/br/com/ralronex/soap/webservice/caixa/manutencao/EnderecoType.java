// Stand-in for the generated SOAP types of the bank's boleto web service, which can't be obtained; only the members the project calls.
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "endereco_Type", propOrder = {"logradouro", "bairro", "cidade", "uf", "cep"})
public class EnderecoType {

    @XmlElement(name = "LOGRADOURO")
    protected String logradouro;
    @XmlElement(name = "BAIRRO")
    protected String bairro;
    @XmlElement(name = "CIDADE")
    protected String cidade;
    @XmlElement(name = "UF")
    protected String uf;
    @XmlElement(name = "CEP")
    protected Integer cep;

    public void setLOGRADOURO(String value) {
        this.logradouro = value;
    }

    public void setBAIRRO(String value) {
        this.bairro = value;
    }

    public void setCIDADE(String value) {
        this.cidade = value;
    }

    public void setUF(String value) {
        this.uf = value;
    }

    public void setCEP(Integer value) {
        this.cep = value;
    }
}
