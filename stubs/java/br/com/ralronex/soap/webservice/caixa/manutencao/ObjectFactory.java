// Stand-in for the generated SOAP types of the bank's boleto web service, which can't be obtained; only the members the project calls.
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public ServicoEntradaNegocialType createServicoEntradaNegocialType() {
        return new ServicoEntradaNegocialType();
    }

    public DadosEntradaType createDadosEntradaType() {
        return new DadosEntradaType();
    }

    public IncluiBoletoEntradaType createIncluiBoletoEntradaType() {
        return new IncluiBoletoEntradaType();
    }

    public TituloEntradaType createTituloEntradaType() {
        return new TituloEntradaType();
    }

    public JurosMoraType createJurosMoraType() {
        return new JurosMoraType();
    }

    public PosVencimentoType createPosVencimentoType() {
        return new PosVencimentoType();
    }

    public PagadorType createPagadorType() {
        return new PagadorType();
    }

    public EnderecoType createEnderecoType() {
        return new EnderecoType();
    }

    public MultaType createMultaType() {
        return new MultaType();
    }

    public PagamentoType createPagamentoType() {
        return new PagamentoType();
    }
}
